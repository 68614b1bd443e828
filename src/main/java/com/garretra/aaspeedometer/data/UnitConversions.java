/*
 * Converts metre distances, metre altitudes and metre-per-second speeds into the user's unit
 * system, packaging each result as a StatusInfo holding the converted value and a short unit
 * label. The preferred-unit methods read the unit code from Settings2 and either delegate to the
 * explicit-unit versions or repeat their branching. The fill methods write value and label into a
 * caller-supplied object instead of allocating one. Code 1 means imperial, 2 nautical, 0 metric,
 * and any other code leaves the value unchanged in metres.
 */
package com.garretra.aaspeedometer.data;

import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;

public class UnitConversions {

    /**
     * Unit labels shared by the allocating and filling methods so both produce identical strings
     * for the same unit code.
     */
    private static String MPH = "mph";
    private static String KMH = "km/h";
    private static String KNOT = "knot";
    private static String MPS = "m/s";

    private static String METER = "m";
    private static String FOOT = "ft";

    private static String MILE = "mi";
    private static String NAUTICAL_MILE = "nmi";
    private static String KILOMETER = "km";

    /**
     * Builds a new object carrying only the value, colour and label of the source, so setters on
     * the result do not touch the source object.
     */
    public static StatusInfo copy(StatusInfo statusInfo){
        StatusInfo result = new StatusInfo();
        result.setValue(statusInfo.getValue());
        result.setColor(statusInfo.getColor());
        result.setLabel(statusInfo.getLabel());
        return result;
    }

    public static StatusInfo distanceInPreferredUnit(float input){
        return distanceInUnit(input,Settings2.getUnit());
    }

    // unit codes: 1 = imperial (mph), 2 = nautical (knots), 0 = metric (km/h), anything else = m/s
    public static StatusInfo distanceInUnit(float input, int unit) {
        String unitLabel;
        if(unit == 1){
            // Metres to miles, for example 1609.344 m times 0.0006213712 gives about 1.0 mi.
            input = input * 0.0006213712f;
            unitLabel = MILE;
        }else if(unit == 2){
            // One nautical mile is 1852 m, so 3704 m becomes 2.0 nmi.
            input = input / 1852.0f;
            unitLabel = NAUTICAL_MILE;
        }else if(unit == 0){
            input = input / 1000.0f;
            unitLabel = KILOMETER;
        }else{
            // Unrecognised codes fall through with the input left unchanged in metres.
            unitLabel = METER;
        }
        // Only value and label are set, so the colour stays at whatever a new StatusInfo holds by
        // default.
        StatusInfo result = new StatusInfo();
        result.setValue(input);
        result.setLabel(unitLabel);
        return result;
    }

    /**
     * Writes into the caller's object instead of allocating, and leaves its colour untouched.
     */
    public static void fillDistance(float input, StatusInfo statusInfo){
        String unitLabel;
        // The setting is read again in each condition rather than once, with the same branch order
        // as distanceInUnit.
        if(Settings2.getUnit() == 1){
            input = input * 0.0006213712f;
            unitLabel = MILE;
        }else if(Settings2.getUnit() == 2){
            input = input / 1852.0f;
            unitLabel = NAUTICAL_MILE;
        }else if(Settings2.getUnit() == 0){
            input = input / 1000.0f;
            unitLabel = KILOMETER;
        }else{
            unitLabel = METER;
        }
        statusInfo.setValue(input);
        statusInfo.setLabel(unitLabel);
    }

    /**
     * Only the imperial code switches to feet; nautical, metric and any other code all keep
     * metres, so 100 m shows as 328.084 ft only when the unit is 1.
     */
    public static StatusInfo altitudeInPreferredUnit(float input){
        if(Settings2.getUnit() == 1){
            input = input * 3.28084f;
        }
        StatusInfo result = new StatusInfo();
        result.setValue(input);
        result.setLabel(Settings2.getUnit() == 1 ? FOOT : METER);
        return result;
    }

    public static void fillAltitude(float input, StatusInfo statusInfo){
        // Same rule as altitudeInPreferredUnit; the colour of the passed object is left unchanged.
        statusInfo.setValue(Settings2.getUnit() == 1 ? input*3.28084f : input);
        statusInfo.setLabel(Settings2.getUnit() == 1 ? FOOT : METER);
    }

    public static StatusInfo speedInPreferredUnit(float input) {
        return speedInUnit(input,Settings2.getUnit());
    }

    /**
     * Expects metres per second, for example 10 m/s gives 36 km/h, about 22.37 mph or about 19.44
     * knots depending on the code.
     */
    public static StatusInfo speedInUnit(float input, int unit) {
        String unitLabel;
        if(unit == 1) {
            input = metersPerSecondToMph(input);
            unitLabel = MPH;
        }else if(unit == 0){
            input = metersPerSecondToKmh(input);
            unitLabel = KMH;
        }else if(unit == 2){
            input = metersPerSecondToKnots(input);
            unitLabel = KNOT;
        }else{
            unitLabel = MPS;
        }
        StatusInfo result = new StatusInfo();
        result.setValue(input);
        result.setLabel(unitLabel);
        return result;
    }

    /**
     * Same conversion as speedInUnit but fills the given object, leaving its colour as it was.
     */
    public static void fillSpeed(float input, int unit, StatusInfo statusInfo){
        String unitLabel;
        if(unit == 1) {
            input = metersPerSecondToMph(input);
            unitLabel = MPH;
        }else if(unit == 0 ){
            input = metersPerSecondToKmh(input);
            unitLabel = KMH;
        }else if(unit == 2){
            input = metersPerSecondToKnots(input);
            unitLabel = KNOT;
        }else{
            unitLabel = MPS;
        }
        statusInfo.setValue(input);
        statusInfo.setLabel(unitLabel);
    }

    /**
     * Lets per-frame callers reuse one object while still following the current unit setting.
     */
    public static void fillSpeedInPreferredUnit(float input, StatusInfo statusInfo){
        fillSpeed(input,Settings2.getUnit(),statusInfo);
    }

    /**
     * Divides by metres per kilometre and multiplies by seconds per hour: 10 / 1000 * 3600 = 36.
     */
    public static float metersPerSecondToKmh(float input){
        return (input / 1000f)*3600f;
    }

    /**
     * Multiplies by a single factor, so 1 m/s becomes 1.943844 knots.
     */
    public static float metersPerSecondToKnots(float input){
        return input * 1.943844f;
    }

    /**
     * Divides by metres per mile then multiplies by seconds per hour, so 10 m/s gives about 22.37
     * mph.
     */
    public static float metersPerSecondToMph(float input) {
        return (input / 1609.344f)*3600f;
    }

}
