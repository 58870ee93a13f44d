// Small working replacement, written for this project, of the Ada ORM (not served by any registry): marks a public field as
// a column. The Java type decides how it is stored (text, real, integer; a Date as milliseconds, an Entity as its ID);
// datatype (7 text, 8 date, 11 entity reference), maxLength and required are kept as the entities give them.
package com.desandroid.framework.ada.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableField
{
	String name();

	int datatype() default 0;

	int maxLength() default 0;

	boolean required() default false;
}
