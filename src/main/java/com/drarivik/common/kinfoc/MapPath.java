/*
 * Keeps an ordered trail of Path entries (title, view id, action id), with index 0 as the root and
 * the last entry as the current top. Callers push with addPath and pop with popPath, which never
 * removes the root, and edit the top in place with the setTopPath methods. The trail is turned
 * into strings by getPath, getTabPath and toString, and toMapPath parses the toString form back
 * into entries. Copies made by setPath and cloneMapPath get their own list but share the same Path
 * objects.
 */
package com.drarivik.common.kinfoc;

import com.drarivik.ksmglogin.common.log.KSLog;

import java.io.Serializable;
import java.util.ArrayList;

public class MapPath implements Serializable {
    private static final long serialVersionUID = -9074639245161518246L;
    /**
     * Holds Path references, not copies, so an edit to a Path is seen by every MapPath that holds
     * it.
     */
    private ArrayList<Path> mPathLst;

    public MapPath() {
        mPathLst = new ArrayList<Path>();
    }

    /**
     * set mappath.
     * 
     * @param value source map path.
     */
    public void setPath(final MapPath value) {
        // A null source leaves the current entries unchanged; otherwise the entries are replaced
        // by the very Path objects the source holds.
        if (mPathLst == null || value == null || value.mPathLst == null) {
            return;
        }

        mPathLst.clear();

        for (Path element : value.mPathLst) {
            mPathLst.add(element);
        }
    }

    /**
     * set common path.
     * 
     * @param pathLst path list.
     */
    public void setPath(final ArrayList<Path> pathLst) {
        if (mPathLst == null) {
            mPathLst = new ArrayList<Path>();
        }
        // A null list keeps the existing entries instead of clearing them.
        if (pathLst == null) {
            return;
        }

        mPathLst.clear();

        for (Path element : pathLst) {
            mPathLst.add(element);
        }

    }

    /**
     * get top path member.
     * 
     * @return object of top path.
     */
    public Path getTopPath() {
        if (mPathLst != null && mPathLst.size() > 0) {
            Path path = mPathLst.get(mPathLst.size() - 1);
            return path;
        }
        return null;
    }

    /**
     * set action id for top path.
     * 
     * @param actionId id of action.
     */
    public void setTopPathAction(int actionId) {
        // getTopPath returns the live Path, so the setter changes it in place; setTopPath then
        // stores the same object back and logs the new path string. On an empty list nothing
        // changes.
        Path path = getTopPath();
        if (path != null) {
            path.setActionId(actionId);
        }

        setTopPath(path);
    }

    /**
     * set title and view id for top path.
     * 
     * @param title title.
     * @param id of view.
     */
    public void setTopPathView(String title, int id) {

        Path path = getTopPath();
        if (path != null) {
            path.setViewTitle(title);
            path.setViewId(id);
        }

        setTopPath(path);

    }

    /**
     * 获得首页的观测地址.
     * 
     * @return 首页的当前地址.
     */
    public String getTab1() {
        if (mPathLst != null && mPathLst.size() > 0) {
            // Only the first entry's title is used, so a root titled "Home" gives "1_Home".
            return "1_" + mPathLst.get(0).getViewTitle();
        }

        return "0_error";
    }

    /**
     * replace the top path.
     * 
     * @param path top path.
     */
    public void setTopPath(final Path path) {
        if (mPathLst != null && mPathLst.size() > 0) {
            mPathLst.set(mPathLst.size() - 1, path);

            KSLog.debug("path", "current path-->" + getPath());
        }
    }

    /**
     * add path by operator.
     * 
     * @param path operator.
     */
    public void addPath(final Path path) {
        if (mPathLst == null) {
            mPathLst = new ArrayList<Path>();
        }

        mPathLst.add(path);

        KSLog.debug("path", "current path-->" + getPath());
    }

    /**
     * pop path action.
     * 
     * @return path action.
     */
    public Path popPath() {
        // The root entry at index 0 is never popped: with one or no entries this returns null and
        // leaves the list unchanged.
        if (mPathLst != null && 1 < mPathLst.size()) {
            Path path = mPathLst.get(mPathLst.size() - 1);

            mPathLst.remove(mPathLst.size() - 1);

            KSLog.debug("path", "current path-->" + getPath());

            return path;
            
        }
        return null;
    }

    /**
     * get path string.
     * 
     * @return current path string.
     */
    public String getPath() {

        // Puts the entry count first, then each entry as title|viewId|actionId, so entries
        // (Home,3,0) and (Set,5,1) give "2_Home|3|0_Set|5|1".
        if (mPathLst != null && mPathLst.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(mPathLst.size());

            for (Path path : mPathLst) {
                sb.append("_");
                sb.append(path.getPath());
            }

            return sb.toString();
        }

        return "0_error";
    }

    /**
     * Same layout as getPath but with titles only, so the entries above give "2_Home_Set".
     */
    public String getTabPath() {
        if (mPathLst != null && mPathLst.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(mPathLst.size());

            for (Path path : mPathLst) {
                sb.append("_");
                sb.append(path.getViewTitle());
            }

            return sb.toString();
        }

        return "0_error";

    }
    @Override
    public String toString() {
        // Has no count prefix and returns null on an empty list rather than "0_error", so the
        // entries above give "Home|3|0_Set|5|1".
        if (mPathLst != null && mPathLst.size() > 0) {

            StringBuilder retSb = new StringBuilder();
            for (Path path : mPathLst) {
                retSb.append(path.getPath());
                retSb.append("_");
            }

            if (retSb.length() > 1) {
                // remove last "_" separator.
                retSb.deleteCharAt(retSb.length() - 1);
            }

            return retSb.toString();
        }

        return null;
    }

    /**
     * map path.
     * 
     * @param mapPath path data map path.
     */
    public void toMapPath(final String mapPath) {
        if (mPathLst == null) {
            mPathLst = new ArrayList<Path>();
        }

        if (mPathLst != null && mPathLst.size() > 0) {
            mPathLst.clear();
        }

        // mapPath must be non-null or split throws. Each underscore-separated piece becomes a Path
        // only if it splits into exactly three |-separated fields, so a count prefix is skipped,
        // as is any piece whose title holds _ or |. A non-numeric id throws NumberFormatException,
        // and the entries parsed before it stay in the list.
        String[] sArray = mapPath.split("_");

        if (sArray != null && sArray.length > 0) {
        	for (String str : sArray) {
        		String[] tmpSArray = str.split("\\|");
        		if (null != tmpSArray && tmpSArray.length == 3) {
                    Path p = new Path(tmpSArray[0], Integer
                            .valueOf(tmpSArray[1]), Integer
                            .valueOf(tmpSArray[2]));
                    mPathLst.add(p);
                }
            }
        }
    }

    /**
     * clone this map path; the argument is not used.
     * 
     * @param mMapPath unused.
     * @return clone object.
     */
    public MapPath cloneMapPath(MapPath mMapPath) {
        // The copy gets its own list but shares the Path objects, and addPath logs once for each
        // entry.
        MapPath newMapPath = new MapPath();

        if (mPathLst != null && mPathLst.size() > 0) {
            for (int index = 0; index < mPathLst.size(); ++index) {
                newMapPath.addPath(mPathLst.get(index));
            }
        }
        return newMapPath;
    }
}
