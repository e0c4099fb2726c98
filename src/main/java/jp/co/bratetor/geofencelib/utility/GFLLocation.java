/*
 * Holds one position fix (latitude, longitude, accuracy and time) with plain getters and setters.
 * It measures the great-circle distance from this fix to another point with the spherical law of
 * cosines.
 */
package jp.co.bratetor.geofencelib.utility;

import java.util.Date;

public class GFLLocation {
    private double mLatidude;
    private double mLongidude;
    private float mAccuracy;
    private Date mDate;
    
    public GFLLocation(double latidude , double longidude , float accuracy , Date date) {
        mLatidude = latidude;
        mLongidude = longidude;
        mAccuracy = accuracy;
        // The Date reference is stored as given, so a caller that later mutates that Date changes
        // this object's time.
        mDate = date;
    }
    
    /**
     * For example, this point at (0, 0) and the point lat 0, lon 1 give theta 1°, a cosine of
     * 0.99985 and acos back to 1°, which yields 69.09 miles, or 111.19 km with unit 0.
     */
    public double distanceFromPoint(double lat, double lon, int unit) {
        // unit =  0 , kilometers, otherwise miles
        double theta = mLongidude - lon;
        double dist = Math.sin(deg2rad(mLatidude)) * Math.sin(deg2rad(lat)) + 
                      Math.cos(deg2rad(mLatidude)) * Math.cos(deg2rad(lat)) * Math.cos(deg2rad(theta));
        // Rounding can put the cosine of a near-zero distance just above 1, where acos is NaN.
        dist = Math.acos(Math.min(dist, 1.0));
        dist = rad2deg(dist);
        // Each degree of arc counts as 60 nautical miles, and 1.1515 converts nautical miles to
        // statute miles.
        double miles = dist * 60.0 * 1.1515;   
        switch(unit){
        default:
            return miles;
        case 0:
            // There are 1.609344 kilometres in a statute mile.
            return miles * 1.609344;      
        }            
    }
    
    public double getLatidude() {
        return mLatidude;
    }
    
    public void setLatidude(double latidude){
        mLatidude = latidude;
    }
    
    public double getLongidude() {
        return mLongidude;
    }
    
    public void setLongidude(double longidude) {
        mLongidude = longidude;
    }
    
    public float getAccuracy() {
        return mAccuracy;
    }
    
    public void setAccuracy(float accuracy) {
        mAccuracy = accuracy;
    }
    
    public Date getDate() {
        return mDate;
    }
    
    public void setDate(Date date) {
        mDate = date;
    }

    private double rad2deg(double radian) {
        return radian * 57.29577951308232; // Degrees = Radian * 180.0 / PI  ;
    }
    
    private double deg2rad(double degrees) {
        return degrees * 0.017453292519943295; //0.0174532925: PI / 180.0 ;
    }
}
