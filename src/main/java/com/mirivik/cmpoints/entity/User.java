/*
 * A process-wide singleton that persists the last points result to preferences through PrefsUtil
 * and pushes each saved result to registered listeners. savePointsEntity writes three keys and
 * then notifies listeners synchronously on the calling thread, so listeners see values that are
 * already stored. getPointsEntity reads the same keys back with defaults.
 */
package com.mirivik.cmpoints.entity;

import com.mirivik.cmpoints.AppContext;
import com.mirivik.cmpoints.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class User {

    private static User mInstance = new User();
    private static final String KEY_NATIVE_POINTS = "native_points";
    private static final String KEY_NATIVE_TIME = "query_time";
    private static final String KEY_NATIVE_PROVIDER = "query_provider";
    private List<PointsChangedListener> mListeners = new ArrayList<>();

    private User() {
    }

    public static User getInstance() {
        return mInstance;
    }

    public PointsEntity getPointsEntity() {
        String pointsCount = PrefsUtil.getString(AppContext.context, KEY_NATIVE_POINTS, "0");
        // When nothing has been saved, the result is a count of "0", a time of -1 and the default
        // provider, so a time of -1 marks a state with no saved query.
        long time = PrefsUtil.getLong(AppContext.context, KEY_NATIVE_TIME, -1L);
        String provider = PrefsUtil.getString(AppContext.context, KEY_NATIVE_PROVIDER,  "中国移动");
        return new PointsEntity(pointsCount, provider,time);
    }

    public void savePointsEntity(PointsEntity pointsEntity) {
        String pointsCount = pointsEntity.getPointsCount();
        long time=pointsEntity.getTime();
        String provider = pointsEntity.getProvider();
        PrefsUtil.putString(AppContext.context, KEY_NATIVE_POINTS, pointsCount);
        PrefsUtil.putLong(AppContext.context, KEY_NATIVE_TIME , time);
        PrefsUtil.putString(AppContext.context, KEY_NATIVE_PROVIDER, provider);
        notifyAllListener(pointsEntity);
    }

    private void notifyAllListener(PointsEntity pointsEntity){
        for(int i = 0; i< mListeners.size(); i++){
            mListeners.get(i).notifyPointsChanged(pointsEntity);
        }
    }

    public void addPointsChangedListener(PointsChangedListener pointsChangedListener){
        // ArrayList accepts duplicates, so a listener added twice is notified twice per save, and
        // one remove call drops only one occurrence.
        mListeners.add(pointsChangedListener);
    }

    public void removePointsChangedListener(PointsChangedListener pointsChangedListener){
        mListeners.remove(pointsChangedListener);
    }


    public interface PointsChangedListener{
        void notifyPointsChanged(PointsEntity pointsEntity);
    }
}
