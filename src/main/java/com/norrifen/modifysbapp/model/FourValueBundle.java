/*
 * Holds four String values in slots first to fourth, with plain accessors and no logic.
 */
package com.norrifen.modifysbapp.model;

/**
 * @类描述: 四个参数 通用
 */


public class FourValueBundle {

    private String first;
    private String second;
    private String third;

    /**
     * fourth is declared after its accessors. Like the other slots it is null until set, and the
     * class is not Serializable.
     */
    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    private String fourth;


    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
