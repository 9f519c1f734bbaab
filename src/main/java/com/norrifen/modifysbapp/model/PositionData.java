/*
 * Pairs one PositionInfo with the list of AppInfo3 entries that belong to it.
 */
package com.norrifen.modifysbapp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PositionData implements Serializable {

    private PositionInfo position_info;

    public PositionInfo getPosition_info() {
        return position_info;
    }

    public void setPosition_info(PositionInfo position_info) {
        this.position_info = position_info;
    }

    public List<AppInfo3> getPosition_data() {
        return position_data;
    }

    public void setPosition_data(List<AppInfo3> position_data) {
        this.position_data = position_data;
    }

    /**
     * Starts as an empty list, but setPosition_data can replace it with null. getPosition_data
     * returns the live list, not a copy.
     */
    private List<AppInfo3> position_data = new ArrayList<>();
}
