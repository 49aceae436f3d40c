/*
 * Holds one entry of a popup menu: an image resource ID, a name and a name color, each stored and
 * returned by plain setters and getters with no checks. Until set, both numbers are 0 and the name
 * is null.
 */
package imsdk.views.model;

/**
 * PlusMenu 弹出菜单类
 */
public class PlusMenu {
    private int menuImageresId;
    private String menuName;
    private int menuNameColor;

    /**
     * 获取菜单项目图片ID
     */
    public int getMenuImageresId() {
        return menuImageresId;
    }

    /**
     * 获取菜单项目名称
     */
    public String getMenuName() {
        return menuName;
    }

    /**
     * 获取菜单项目名称颜色
     */
    public int getMenuNameColor() {
        return menuNameColor;
    }

    /**
     * 设置菜单项目图片ID
     */
    public void setMenuImageresId(int menuImageresId) {
        this.menuImageresId = menuImageresId;
    }

    /**
     * 设置菜单项目名称
     */
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * 设置菜单项目名称颜色
     */
    public void setMenuNameColor(int menuNameColor) {
        this.menuNameColor = menuNameColor;
    }


}
