/*
 * Wraps an xUtils DbManager for the "iconInfo" database, version 1, holding IconInfo rows. Every
 * method catches DbException and only prints the stack trace, so callers never see a database
 * failure; findAllIcons returns an empty list instead. getInstance hands out one shared instance,
 * created lazily, though the public constructor lets others be built too.
 */
package com.norrifen.modifysbapp.util;

import java.util.ArrayList;
import java.util.List;

import com.norrifen.modifysbapp.model.IconInfo;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class IconDao {
    private DbManager db;
    private static volatile IconDao instance;
    public IconDao() {
        // If opening the database throws, db is left null.
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("iconInfo")
                    .setDbVersion(1));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    public static IconDao getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one; volatile makes the finished object
        // visible to other threads.
        if (instance == null) {
            synchronized (IconDao.class) {
                if (instance == null) {
                    instance = new IconDao();
                }
            }
        }
        return instance;
    }

    public DbManager getDb() {
        return db;
    }

    public void saveIcon(IconInfo iconInfo) {
        try {
            // An IconInfo that ValidationUtils judges empty is skipped without any signal to the
            // caller.
            if (ValidationUtils.isNotEmptyValue(iconInfo))
                db.save(iconInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<IconInfo> findAllIcons() {
        List<IconInfo> list = new ArrayList<>();
        try {
            // If findAll throws, or finds no table yet (null), the empty list created above is returned.
            List<IconInfo> found = db.findAll(IconInfo.class);
            if (found != null) list = found;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void deleteAllIcons() {
        try {
            // No condition is given, so every IconInfo row is removed.
            db.delete(IconInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteByRelationId(String id) {
        try {
            WhereBuilder b = WhereBuilder.b();
            // Every row whose relation_id column equals id is deleted, not just the first one
            // found.
            b.and("relation_id", "=", id);
            db.delete(IconInfo.class,b);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void updateSortPosition(IconInfo iconInfo) {
        try {
            IconInfo iconInfo_temp = null;
            // The relation id is passed as the primary-key value; if no row matches, the method
            // returns without writing.
            iconInfo_temp = db.findById(IconInfo.class, iconInfo.getRelation_id());
            if (iconInfo_temp == null) return;
            iconInfo_temp.setSortPosition(iconInfo.getSortPosition());
            // Only the sortPosition column is written, so any other fields set on the argument are
            // ignored.
            db.update(iconInfo_temp,"sortPosition");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
