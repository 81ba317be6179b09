/*
 * Wraps one menu_data block of twenty-one string fields describing a drug, each read through a
 * getter with no setter. Any field missing from the source reads as null, so every displayed value
 * needs a null or empty check. Both classes are Serializable for passing in an Intent, and with no
 * serialVersionUID the derived id changes whenever a field is added or removed.
 */
package cn.dorvebex.search.home.model;

import java.io.Serializable;

/** 药品详情（/api/detail/drug 的 data） */
public class DrugDetailsBean implements Serializable {
    /**
     * null when the block is absent, in which case none of the getters below can be reached.
     */
    private MenuDataBean menu_data;

    public MenuDataBean getMenu_data() {
        return menu_data;
    }

    /**
     * All twenty-one fields are independent strings with no links between them, so leaving one
     * empty does not affect any of the others.
     */
    public static class MenuDataBean implements Serializable {
        private String genericName;
        private String corporationName;
        private String trademarkFormat;
        private String englishNameFormat;
        private String chinesePhoneticAlphabet;
        private String ingredients;
        private String characters;
        private String indications;
        private String specification;
        private String dosageAndAdministration;
        private String adverseReactions;
        private String contraindications;
        private String cautions;
        private String pregnancyAndNursingMothers;
        private String pediatricUse;
        private String geriatricUse;
        private String interaction;
        private String overdosage;
        private String toxicological;
        private String gravidityGrading;
        private String nursingGrading;

        /**
         * Every getter returns the raw stored text with no trimming or formatting applied.
         */
        public String getGenericName() {
            return genericName;
        }

        public String getCorporationName() {
            return corporationName;
        }

        public String getTrademarkFormat() {
            return trademarkFormat;
        }

        public String getEnglishNameFormat() {
            return englishNameFormat;
        }

        public String getChinesePhoneticAlphabet() {
            return chinesePhoneticAlphabet;
        }

        public String getIngredients() {
            return ingredients;
        }

        public String getCharacters() {
            return characters;
        }

        public String getIndications() {
            return indications;
        }

        public String getSpecification() {
            return specification;
        }

        public String getDosageAndAdministration() {
            return dosageAndAdministration;
        }

        public String getAdverseReactions() {
            return adverseReactions;
        }

        public String getContraindications() {
            return contraindications;
        }

        public String getCautions() {
            return cautions;
        }

        public String getPregnancyAndNursingMothers() {
            return pregnancyAndNursingMothers;
        }

        public String getPediatricUse() {
            return pediatricUse;
        }

        public String getGeriatricUse() {
            return geriatricUse;
        }

        public String getInteraction() {
            return interaction;
        }

        public String getOverdosage() {
            return overdosage;
        }

        public String getToxicological() {
            return toxicological;
        }

        public String getGravidityGrading() {
            return gravidityGrading;
        }

        public String getNursingGrading() {
            return nursingGrading;
        }

    }
}
