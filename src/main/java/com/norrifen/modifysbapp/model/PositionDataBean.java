/*
 * Groups a PositionInfo with a list of AppInfo3 entries through plain accessors, both stored by
 * reference. Serializing the bean succeeds only if both objects, including every list element, are
 * serializable.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

public class PositionDataBean implements Serializable {
    
    
    private PositionInfo position_info;
    private List<AppInfo3> position_datas;
    
    
    public PositionInfo getPosition_info() {
        return position_info;
    }
    public void setPosition_info(PositionInfo position_info) {
        this.position_info = position_info;
    }
    public List<AppInfo3> getPosition_datas() {
        return position_datas;
    }
    public void setPosition_datas(List<AppInfo3> position_datas) {
        this.position_datas = position_datas;
    }
    
   
    
    
    
}
