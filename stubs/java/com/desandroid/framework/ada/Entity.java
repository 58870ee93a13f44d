// Small working replacement, written for this project, of the Ada ORM (not served by any registry): the base of every
// stored entity. An entity without ID is new (inserted on save); status 2 marks a stored one as modified (updated on save).
package com.desandroid.framework.ada;

public class Entity
{
	Long ID;

	int status;

	public Long getID()
	{
		return ID;
	}

	public void setStatus(int pStatus)
	{
		status = pStatus;
	}
}
