package com.norrifen.modifysbapp.model;

/**
 * A hobby tag of the first-run guide (data of the hobby list): title, type and relation_id. Two
 * hobbies are equal when type and relation_id are.
 */
public class Hobby {
    private String title;
    private String type;
    private String relation_id;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Hobby)) {
            return false;
        }
        Hobby other = (Hobby) o;
        return String.valueOf(type).equals(String.valueOf(other.type))
                && String.valueOf(relation_id).equals(String.valueOf(other.relation_id));
    }

    @Override
    public int hashCode() {
        return (String.valueOf(type) + "/" + relation_id).hashCode();
    }
}
