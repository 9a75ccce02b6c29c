/*
 * Carries a points count, its provider and a time value between preferences and listeners. User
 * builds it from saved values and passes it on when it is saved again.
 */
package com.mirivik.cmpoints.entity;

public class PointsEntity {
    /**
     * Stored as text, so the count is kept and shown exactly as received, such as the "0" that
     * User uses when nothing is saved.
     */
    private String pointsCount;
    private String provider;
    private long time;

    public PointsEntity(String pointsCount, String provider, long time){
        this.pointsCount=pointsCount;
        this.provider=provider;
        this.time=time;

    }

    public PointsEntity() {

    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public String getPointsCount() {
        return pointsCount;
    }

    public void setPointsCount(String pointsCount) {
        this.pointsCount = pointsCount;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "PointsEntity{" +
                "pointsCount='" + pointsCount + '\'' +
                ", provider='" + provider + '\'' +
                '}';
    }
}
