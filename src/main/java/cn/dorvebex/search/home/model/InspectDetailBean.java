/*
 * Holds one inspection record: an int id, a name, and two text sections of the same MenusBean
 * shape stored under menus and menu_data. Nothing here picks between the two sections, and either
 * may be null, so readers must check whichever one they use.
 */
package cn.dorvebex.search.home.model;

import java.io.Serializable;

public class InspectDetailBean implements Serializable {

    /**
     * This is an int, so a missing id reads as 0.
     */
    private int id;
    private String name;

    private MenusBean menus;

    /**
     * Same type as menus but a separate reference, so setting one never changes the other.
     */
    private MenusBean menu_data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MenusBean getMenus() {
        return menus;
    }

    public void setMenus(MenusBean menus) {
        this.menus = menus;
    }

    public MenusBean getMenu_data() {
        return menu_data;
    }

    public void setMenu_data(MenusBean menu_data) {
        this.menu_data = menu_data;
    }

    /**
     * Every section is a plain string, so an absent key leaves it null and callers must handle
     * null before display.
     */
    public static class MenusBean implements Serializable {
        private String intro;
        private String notes;
        private String check_process;

        // 正常值
        private String normal_value;
        // 预后因素
        private String prognosis;
        // 相关疾病
        private String related_diseases;
        // 相关症状
        private String related_symptoms;

        /**
         * Returns null if no intro was set.
         */
        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getNormal_value() {
            return normal_value;
        }

        public void setNormal_value(String normal_value) {
            this.normal_value = normal_value;
        }

        public String getPrognosis() {
            return prognosis;
        }

        public void setPrognosis(String prognosis) {
            this.prognosis = prognosis;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }

        public String getCheck_process() {
            return check_process;
        }

        public void setCheck_process(String check_process) {
            this.check_process = check_process;
        }

        public String getRelated_diseases() {
            return related_diseases;
        }

        public void setRelated_diseases(String related_diseases) {
            this.related_diseases = related_diseases;
        }

        /**
         * Returns the raw text. Related diseases and symptoms are single strings here, not lists.
         */
        public String getRelated_symptoms() {
            return related_symptoms;
        }

        public void setRelated_symptoms(String related_symptoms) {
            this.related_symptoms = related_symptoms;
        }
    }
}
