/*
 * Holds six String values in slots first to sixth, with plain accessors and no logic.
 */
package com.norrifen.modifysbapp.model;

/**
 * @类描述: 六个参数的 实体类
 */
public class SixValueBundle {
    /**
     * The fields have package access, so any class in this package can read or change them
     * directly and bypass the setters. The class is not Serializable.
     */
    String first;
    String second;
    String third;
    String fourth;
    String fifth;
    String sixth;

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

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public String getSixth() {
        return sixth;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }
}
