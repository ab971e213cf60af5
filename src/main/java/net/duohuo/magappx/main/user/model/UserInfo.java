/*
 * Holds the profile fields behind getters and setters, plus the public year, month and day that an
 * edit of the birth date works with. Nothing here ties those three to birth, so changing one does
 * not change the other.
 */
package net.duohuo.magappx.main.user.model;

/** The user's profile as the site sends it (myInfo). */
public class UserInfo {

    private String head;

    private String name;

    private String sign;

    private String sex;

    private String birth;

    private int selectedTagCount;

    /** The birth date being edited; month is 0-based as in DatePickerDialog. */
    public int year;

    /**
     * With month 0-based, March 5 is month 2, day 5.
     */
    public int month;

    public int day;

    public String getHead() { return head; }

    public void setHead(String head) { this.head = head; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSign() { return sign; }

    public void setSign(String sign) { this.sign = sign; }

    public String getSex() { return sex; }

    public void setSex(String sex) { this.sex = sex; }

    public String getBirth() { return birth; }

    public void setBirth(String birth) { this.birth = birth; }

    public int getSelectedTagCount() { return selectedTagCount; }

    public void setSelectedTagCount(int selectedTagCount) { this.selectedTagCount = selectedTagCount; }
}
