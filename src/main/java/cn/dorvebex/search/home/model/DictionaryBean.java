/*
 * Holds one dictionary lookup result as plain mutable fields: the word, its phonetic symbol and
 * sound URL, definition lists grouped in ExplainsBean, and example sentences in SentencesBean.
 * ExplainsBean's lists and SentencesBean's list share the element type DictionaryData, so one
 * renderer can handle both. No method computes or checks anything: each getter returns the stored
 * reference and each setter replaces it. Every nested type is static and Serializable, so the
 * whole tree can go through Java serialization together.
 */
package cn.dorvebex.search.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DictionaryBean implements Serializable{

    private ExplainsBean explains;
    private String phoneticSymbol;
    private String word;
    /**
     * Has no annotation, so Gson's default naming binds it to the JSON key spelled exactly
     * sound_url, and renaming the field changes which key fills it.
     */
    private String sound_url;
    /**
     * Stays null until something sets it, so callers must check it before reading its list.
     */
    private SentencesBean sentences;

    public ExplainsBean getExplains() {
        return explains;
    }

    public void setExplains(ExplainsBean explains) {
        this.explains = explains;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

   public String getPhoneticSymbol() {
        return phoneticSymbol;
    }

    public void setPhoneticSymbol(String phoneticSymbol) {
        this.phoneticSymbol = phoneticSymbol;
    }

    public String getSound_url() {
        return sound_url;
    }

    public void setSound_url(String sound_url) {
        this.sound_url = sound_url;
    }

    public SentencesBean getSentences() {
        return sentences;
    }

    public void setSentences(SentencesBean sentences) {
        this.sentences = sentences;
    }

    /**
     * Gson fills each list from the JSON key in its annotation, not from the field name, and a key
     * missing from the response leaves that list null.
     */
    public static class ExplainsBean implements Serializable {

        // 各列表按词典标识作为 JSON 键
        @SerializedName("0x00003030")
        private List<DictionaryData> dataFive;

        /**
         * The field names do not follow the order of the keys. Keep the annotation value when
         * renaming a field, since only the annotation decides which list is filled.
         */
        @SerializedName("0x00003006")
        private List<DictionaryData> dataFour;

        @SerializedName("0x00003004")
        private List<DictionaryData> dataThree;

        @SerializedName("0x00004010")
        private List<DictionaryData> dataTwo;

        @SerializedName("0x00003018")
        private List<DictionaryData> dataOneOne;

        @SerializedName("0x00003020")
        private List<DictionaryData> dataOne;

        /**
         * Returns the list itself, so edits made through it change this bean.
         */
        public List<DictionaryData> getDataOneOne() {
            return dataOneOne;
        }

        public void setDataOneOne(List<DictionaryData> dataOneOne) {
            this.dataOneOne = dataOneOne;
        }

        public List<DictionaryData> getDataOne() {
            return dataOne;
        }

        public void setDataOne(List<DictionaryData> dataOne) {
            this.dataOne = dataOne;
        }

        public List<DictionaryData> getDataTwo() {
            return dataTwo;
        }

        public void setDataTwo(List<DictionaryData> dataTwo) {
            this.dataTwo = dataTwo;
        }

        public List<DictionaryData> getDataThree() {
            return dataThree;
        }

        public void setDataThree(List<DictionaryData> dataThree) {
            this.dataThree = dataThree;
        }

        public List<DictionaryData> getDataFour() {
            return dataFour;
        }

        public void setDataFour(List<DictionaryData> dataFour) {
            this.dataFour = dataFour;
        }

        public List<DictionaryData> getDataFive() {
            return dataFive;
        }

        public void setDataFive(List<DictionaryData> dataFive) {
            this.dataFive = dataFive;
        }

        /**
         * One entry of a definition or sentence list. All four fields are plain strings, and an
         * absent JSON key leaves its field null.
         */
        public static class DictionaryData implements Serializable {

            private String expl;
            private String word;
            private String dicIdentifier;
            private String dicName;

            public String getWord() {
                return word;
            }

            public void setWord(String word) {
                this.word = word;
            }

            public String getExpl() {
                return expl;
            }

            public void setExpl(String expl) {
                this.expl = expl;
            }

            public String getDicIdentifier() {
                return dicIdentifier;
            }

            public void setDicIdentifier(String dicIdentifier) {
                this.dicIdentifier = dicIdentifier;
            }

            public String getDicName() {
                return dicName;
            }

            public void setDicName(String dicName) {
                this.dicName = dicName;
            }
        }
    }

    /**
     * Groups example sentences under a section name. sci_two_more is false whenever its key is
     * absent, because a missing boolean keeps the primitive default.
     */
    public static class SentencesBean implements Serializable {
        private String sci_two_name;
        private boolean sci_two_more;
        /**
         * Reuses ExplainsBean.DictionaryData as its element type, so each sentence carries the
         * same expl, word and dictionary fields as a definition entry.
         */
        private List<ExplainsBean.DictionaryData> sci_two;

        public String getSci_two_name() {
            return sci_two_name;
        }

        public void setSci_two_name(String sci_two_name) {
            this.sci_two_name = sci_two_name;
        }

        public boolean isSci_two_more() {
            return sci_two_more;
        }

        public void setSci_two_more(boolean sci_two_more) {
            this.sci_two_more = sci_two_more;
        }

        public List<ExplainsBean.DictionaryData> getSci_two() {
            return sci_two;
        }

        /**
         * Stores the given list reference without copying it, and passing null clears the
         * sentences.
         */
        public void setSci_two(List<ExplainsBean.DictionaryData> sci_two) {
            this.sci_two = sci_two;
        }
    }
}
