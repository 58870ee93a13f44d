/*
 * Turns forecast values and enum codes into display text and resource ids: weather states become
 * description strings and icons, periods become range labels, and wind directions become short
 * compass strings. For temperature and wind speed, the numeric formatters convert by a unit code
 * passed as a string. They use integer arithmetic, so results are truncated, not rounded. Each
 * switch ends in a default that returns a placeholder resource, so an enum value with no case
 * still renders. A null enum or unit makes the switch or equals call throw a NullPointerException.
 */
package com.fendazo.aemetweather.helpers;

import android.content.res.Resources;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.data.enums.TimePeriod;
import com.fendazo.aemetweather.data.enums.WeatherState;
import com.fendazo.aemetweather.data.enums.WindDirection;

import java.util.Locale;

public class FormatsHelper {
    /**
     * Night variants (suffix n) reuse their day code's text, while getIconRes gives several of
     * them their own night icons. Any state without a case returns R.string.na.
     */
    public static int getStateRes(WeatherState state) {
        switch (state) {
            case Time11:
            case Time11n:
                return R.string.time_11;
            case Time12:
            case Time12n:
                return R.string.time_12;
            case Time13:
            case Time13n:
                return R.string.time_13;
            case Time14:
                return R.string.time_14;
            case Time15:
                return R.string.time_15;
            case Time16:
                return R.string.time_16;
            case Time17:
                return R.string.time_17;
            case Time23:
                return R.string.time_23;
            case Time24:
                return R.string.time_24;
            case Time25:
                return R.string.time_25;
            case Time26:
                return R.string.time_26;
            case Time33:
            case Time33n:
                return R.string.time_33;
            case Time34:
                return R.string.time_34;
            case Time35:
                return R.string.time_35;
            case Time36:
                return R.string.time_36;
            case Time43:
            case Time43n:
                return R.string.time_43;
            case Time44:
                return R.string.time_44;
            case Time45:
                return R.string.time_45;
            case Time46:
                return R.string.time_46;
            case Time51:
            case Time51n:
                return R.string.time_51;
            case Time52:
                return R.string.time_52;
            case Time53:
                return R.string.time_53;
            case Time54:
                return R.string.time_54;
            case Time61:
            case Time61n:
                return R.string.time_61;
            case Time62:
                return R.string.time_62;
            case Time63:
                return R.string.time_63;
            case Time64:
                return R.string.time_64;
            case Time71:
            case Time71n:
                return R.string.time_71;
            case Time72:
                return R.string.time_72;
            case Time73:
                return R.string.time_73;
            case Time74:
                return R.string.time_74;
            case Time81:
                return R.string.time_81;
            case Time82:
                return R.string.time_82;
            default:
                return R.string.na;
        }
    }

    public static String formatTemperature(Locale locale, Integer value) {
        // Prints the value unchanged followed by the º sign, so 21 becomes "21º", with no unit
        // conversion.
        return String.format(locale, "%1$d\u00ba", value);
    }

    public static String formatTemperature(Locale locale, Integer value, String unit) {
        // Unit code "1" keeps the value as it is. Any other code applies the Celsius to Fahrenheit
        // formula value × 9 / 5 + 32.
        if (unit.equals("1")) {
            return String.format(locale, "%1$d\u00ba", value);
        } else {
            // Integer division truncates toward zero: 21 gives 189 / 5 = 37, plus 32 = 69, against
            // an exact 69.8. For -3 it gives -27 / 5 = -5, plus 32 = 27.
            value = (value * 9 / 5) + 32;
            return String.format(locale, "%1$d\u00ba", value);
        }
    }

    public static String formatPrecipitation(Locale locale, Integer value) {
        // %% emits a literal percent sign, so 40 becomes "40 %".
        return String.format(locale, "%1$d %%", value);
    }

    public static String formatWind(Resources resources, Integer value, WindDirection direction, String unit) {
        // The direction label is resolved once, before the switch, so every unit branch appends
        // the same localized text.
        String windDirection = resources.getString(FormatsHelper.getWindDirectionRes(direction));

        // Code "1" prints the value as km/h. The other branches convert from that value with
        // integer division, so their results truncate.
        switch (unit) {
            case "1":
                // Uses the device default locale instead of a caller-supplied one, unlike the
                // other formatters.
                return String.format(Locale.getDefault(), "%1$d km/h %2$s", value, windDirection);
            case "2":
                // km/h to mph by × 1000 / 1609: 100 gives 100000 / 1609 = 62.
                value = (value * 1000) / 1609;
                return String.format(Locale.getDefault(), "%1$d mph %2$s", value, windDirection);
            case "3":
                // km/h to m/s by × 10 / 36: 100 gives 1000 / 36 = 27, against an exact 27.8.
                value = (value * 10) / 36;
                return String.format(Locale.getDefault(), "%1$d m/s %2$s", value, windDirection);
            case "4":
            // Code "4" and any unrecognised code both land here and print ft/s.
            default:
                // × 1000 / 1097: 100 gives 100000 / 1097 = 91.
                value = (value * 1000) / 1097;
                return String.format(Locale.getDefault(), "%1$d ft/s %2$s", value, windDirection);
        }
    }

    /**
     * Southwest, West and Northwest map to the resources wind_so, wind_o and wind_no. Any other
     * direction returns R.string.none.
     */
    public static int getWindDirectionRes(WindDirection direction) {
        switch (direction) {
            case North:
                return R.string.wind_n;
            case Northeast:
                return R.string.wind_ne;
            case East:
                return R.string.wind_e;
            case Southeast:
                return R.string.wind_se;
            case South:
                return R.string.wind_s;
            case Southwest:
                return R.string.wind_so;
            case West:
                return R.string.wind_o;
            case Northwest:
                return R.string.wind_no;
            default:
                return R.string.none;
        }
    }

    public static String formatUltraViolet(Locale locale, Integer value) {
        return String.format(locale, "%1$d", value);
    }

    public static String formatSnow(Locale locale, Integer value) {
        return String.format(locale, "%1$d m", value);
    }

    /**
     * Unlike the text mapping, several states share one drawable. Time14 to Time17 use time_14,
     * Time52 to Time54 and Time62 to Time64 use time_62, Time51 reuses the 61 pair, and Time72 to
     * Time74 reuse time_34. Time23 and Time23n take the 43 icons, and unmatched states return
     * time_na.
     */
    public static int getIconRes(WeatherState state) {
        switch (state) {
            case Time11:
                return R.drawable.time_11;
            case Time11n:
                return R.drawable.time_11n;
            case Time12:
                return R.drawable.time_12;
            case Time12n:
                return R.drawable.time_12n;
            case Time13:
                return R.drawable.time_13;
            case Time13n:
                return R.drawable.time_13n;
            case Time14:
            case Time15:
            case Time16:
            case Time17:
                return R.drawable.time_14;
            case Time23:
                return R.drawable.time_43;
            case Time24:
            case Time25:
            case Time26:
                return R.drawable.time_24;
            case Time33:
                return R.drawable.time_33;
            case Time33n:
                return R.drawable.time_33n;
            case Time34:
            case Time35:
            case Time36:
                return R.drawable.time_34;
            case Time43:
                return R.drawable.time_43;
            case Time43n:
            case Time23n:
                return R.drawable.time_43n;
            case Time44:
            case Time45:
            case Time46:
                return R.drawable.time_44;
            case Time51:
                return R.drawable.time_61;
            case Time51n:
                return R.drawable.time_61n;
            case Time52:
            case Time53:
            case Time54:
                return R.drawable.time_62;
            case Time61:
                return R.drawable.time_61;
            case Time61n:
                return R.drawable.time_61n;
            case Time62:
            case Time63:
            case Time64:
                return R.drawable.time_62;
            case Time71:
                return R.drawable.time_71;
            case Time71n:
                return R.drawable.time_71n;
            case Time72:
            case Time73:
            case Time74:
                return R.drawable.time_34;
            case Time81:
            case Time82:
                return R.drawable.time_81;
            default:
                return R.drawable.time_na;
        }
    }

    /**
     * The default branch doubles as the full-day label, so any period without its own case shows
     * range_0024.
     */
    public static int getPeriodRes(TimePeriod period) {
        switch (period) {
            case Time0006:
                return R.string.range_0006;
            case Time0612:
                return R.string.range_0612;
            case Time1218:
                return R.string.range_1218;
            case Time1824:
                return R.string.range_1824;
            case Time0012:
                return R.string.range_0012;
            case Time1224:
                return R.string.range_1224;
            default:
                return R.string.range_0024;
        }
    }
}
