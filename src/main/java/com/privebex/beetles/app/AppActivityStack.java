/*
 * Keeps a process-wide, insertion-ordered registry of ToneActivity instances, each mapped to a
 * string tag, reached through the lazily created instance from getIt. Activities go in through
 * addActivity and come out through the remove methods or clear. Lookups walk the map in insertion
 * order, so the last entry counts as the foreground activity and "top of" means added at or after
 * a given point.
 */
package com.privebex.beetles.app;

import android.text.TextUtils;

import com.privebex.beetles.base.ToneActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppActivityStack {

    private static AppActivityStack stack;
    private LinkedHashMap<ToneActivity, String> map = new LinkedHashMap<ToneActivity, String>();
    /**
     * Source of automatic tags: successive calls to addActivity without a tag store "0", "1", "2"
     * and so on.
     */
    private int autoTag;

    private AppActivityStack() {
    }

    public static AppActivityStack getIt() {
        if (stack == null) stack = new AppActivityStack();
        return stack;
    }

    public LinkedHashMap<ToneActivity, String> getActivityMap() {
        return map;
    }

    public void addActivity(ToneActivity activity) {
        addActivity(activity, autoTag++ + "");
    }

    /**
     * Re-adding an activity already present replaces its tag but keeps its original position,
     * because a LinkedHashMap keeps insertion order on re-insert.
     */
    public void addActivity(ToneActivity activity, String tag) {
        map.put(activity, tag);
    }

    /**
     * Not used by either addActivity overload; callers who want class-name tags must pass this
     * value in themselves.
     */
    public static String getTag(ToneActivity activity) {
        return activity.getClass().getName();
    }

    public boolean removeActivity(ToneActivity activity) {
        // Returns false both when the activity was absent and when its stored tag was null or
        // empty, even though the entry is still removed.
        return !TextUtils.isEmpty(map.remove(activity));
    }

    /**
     * Only the first entry with a matching tag is removed, even when several activities share that
     * tag.
     */
    public <T extends ToneActivity> T removeActivity(String tag) {
        Iterator<Map.Entry<ToneActivity, String>> iterator = map.entrySet().iterator();
        Map.Entry<ToneActivity, String> entry;
        T activity;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (TextUtils.equals(entry.getValue(), tag)) {
                activity = (T) entry.getKey();
                iterator.remove();
                return activity;
            }
        }
        return null;
    }

    public <T extends ToneActivity> T findActivity(String tag) {
        for (Map.Entry<ToneActivity, String> entry : map.entrySet()) {
            if (TextUtils.equals(entry.getValue(), tag)) {
                return (T) entry.getKey();
            }
        }
        return null;
    }

    /**
     * Walks the whole map so the last-inserted key is returned; null when the map is empty.
     */
    public <T extends ToneActivity> T findForeActivity() {
        T activity = null;
        for (Map.Entry<ToneActivity, String> entry : map.entrySet()) {
            activity = (T) entry.getKey();
        }
        return activity;
    }

    // Returns the given activity and every activity added after it.
    public List<ToneActivity> getTopOfActivity(ToneActivity activity) {
        List<ToneActivity> activities = new ArrayList<ToneActivity>();
        ToneActivity temp;
        boolean start = false;
        for (Map.Entry<ToneActivity, String> entry : map.entrySet()) {
            temp = entry.getKey();
            if (temp == activity) start = true;
            if (start) activities.add(temp);
        }
        return activities;
    }

    public List<ToneActivity> getTopOfActivity(String tag) {
        List<ToneActivity> activities = new ArrayList<ToneActivity>();
        ToneActivity entity;
        boolean start = false;
        for (Map.Entry<ToneActivity, String> entry : map.entrySet()) {
            entity = entry.getKey();
            // Listing starts at the first entry with this tag; if no tag matches, the list stays
            // empty.
            if (TextUtils.equals(tag, entry.getValue())) start = true;
            if (start) activities.add(entity);
        }
        return activities;
    }

    public void clear() {
        map.clear();
    }

    public void delayFinishAll() {
        Set<ToneActivity> keys = map.keySet();
        for (ToneActivity activity : keys) {
            // Each activity is asked to back out after 500 ms, but none is removed from the map
            // here.
            activity.delayBackPressed(500L);
        }
    }
}
