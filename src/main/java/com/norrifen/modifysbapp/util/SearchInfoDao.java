/*
 * Lazily created singleton over an xUtils database named searchinfo that stores SearchTag rows. It
 * adds a tag only when its tagname is not stored yet, and it can read or clear all rows. Database
 * errors are printed and swallowed.
 */
package com.norrifen.modifysbapp.util;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import com.norrifen.modifysbapp.model.SearchTag;

public class SearchInfoDao {

  private static volatile SearchInfoDao instance;
  private DbManager db;

  {
    // Runs on construction; if opening fails, db stays null and every later call on it throws
    // NullPointerException.
    try {
      db = x.getDb(new DbManager.DaoConfig().setDbName("searchinfo").setDbVersion(1));
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  public static SearchInfoDao getInstance() {
    if (null == instance) {
      synchronized (SearchInfoDao.class) {
        if (null == instance) {
          instance = new SearchInfoDao();
        }
      }
    }
    return instance;
  }

  public DbManager getDb() {
    return db;
  }

  public void saveIfUnique(SearchTag data) {
    try {
      List<SearchTag> datas =
          db.selector(SearchTag.class).where("tagname", "=", data.getTagname()).findAll();
      // Saves only when no row has this tagname and ValidationUtils.isNotEmptyValue accepts the
      // tag.
      if (!ValidationUtils.isNonEmptyList(datas) && ValidationUtils.isNotEmptyValue(data)) {
        db.saveOrUpdate(data);
      }
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

  public List<SearchTag> loadAll() {
    List<SearchTag> datas = new ArrayList<>();
    try {
      datas = db.findAll(SearchTag.class);
    } catch (DbException e) {
      e.printStackTrace();
    }
    return datas;
  }

  public void deleteAll() {
    try {
      db.delete(SearchTag.class);
    } catch (DbException e) {
      e.printStackTrace();
    }
  }

}
