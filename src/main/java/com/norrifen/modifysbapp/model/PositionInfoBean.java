/*
 * Groups a PositionInfo with a list of AppInfo entries; unlike PositionDataBean, the list is named
 * position_data and holds AppInfo, not AppInfo3. Values are stored by reference without checks.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.List;

public class PositionInfoBean implements Serializable {
    
    
    private PositionInfo position_info;
    private List<AppInfo> position_data;
    public PositionInfo getPosition_info() {
        return position_info;
    }
    public void setPosition_info(PositionInfo position_info) {
        this.position_info = position_info;
    }
    public List<AppInfo> getPosition_data() {
        return position_data;
    }
    public void setPosition_data(List<AppInfo> position_data) {
        this.position_data = position_data;
    } 
    
   
}
