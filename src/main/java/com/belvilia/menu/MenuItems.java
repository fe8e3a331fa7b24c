/*
 * Holds a status, a message and a list of menu entries, each with name, menu key, icon and colour.
 */
package com.belvilia.menu;

import java.util.ArrayList;

public class MenuItems {

    public class Menu {
        public String name;
        public String menu;
        public String icon;
        public String color;

    }

    public String status = "";
    public String message = "";
    public ArrayList<Menu> menu = new ArrayList<>();


}
