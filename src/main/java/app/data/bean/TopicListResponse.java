/*
 * Holds a list reply of quiz topics: status code, message and TopicItem entries, each with a
 * title, four options, answer, category id, type and description. Both classes define value
 * equality. equals and hashCode read the same fields through their getters and treat two nulls as
 * equal, so equal objects hash alike and can serve as keys in hash maps or sets. The outer equals
 * relies on List.equals, which compares TopicItem entries pairwise by their own equals, and
 * toString prints every field.
 */
package app.data.bean;

import java.io.Serializable;
import java.util.List;

public final class TopicListResponse implements Serializable {
    /**
     * Primitive int, so a missing code reads as 0, and equals compares it with != rather than
     * equals.
     */
    private int code;
    private String msg;
    /**
     * The getter and setter share this reference and no copy is made, so outside edits to the list
     * change both equality and the hash.
     */
    private List<TopicItem> data;

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false without a separate check; no
        // canEqual step is used because the class is final and cannot be subclassed.
        if (!(o instanceof TopicListResponse)) return false;
        final TopicListResponse other = (TopicListResponse) o;
        if (getCode() != other.getCode()) return false;
        final Object this$msg = this.getMsg();
        final Object other$msg = other.getMsg();
        // Null-safe comparison: both null counts as equal, one null as unequal, otherwise
        // String.equals decides.
        if (this$msg == null ? other$msg != null : !this$msg.equals(other$msg)) return false;
        final Object this$data = this.getData();
        final Object other$data = other.getData();
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
        return true;
    }

    public int getCode() {
        return this.code;
    }

    public List<TopicItem> getData() {
        return this.data;
    }

    public String getMsg() {
        return this.msg;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Starts at 1 and folds each field in as result*59 + part, with 43 used for a null field.
        // Example: code 0, msg and data null gives 1*59+0 = 59, then 59*59+43 = 3524, then
        // 3524*59+43 = 207959.
        result = result * 59 + this.getCode();
        final Object $msg = this.getMsg();
        result = result * 59 + ($msg == null ? 43 : $msg.hashCode());
        final Object $data = this.getData();
        result = result * 59 + ($data == null ? 43 : $data.hashCode());
        return result;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setData(final List<TopicItem> data) {
        this.data = data;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Output looks like ListTopicBean(code=0, msg=null, data=[...]); the data part comes from
        // the list's own toString, which prints each TopicItem.
        return "ListTopicBean(code=" + this.getCode() + ", msg=" + this.getMsg() + ", data=" + this.getData() + ")";
    }

    /**
     * Static nested value class for one topic. All nine fields are strings, including the answer,
     * type and category id, so no number parsing happens here.
     */
    public static class TopicItem {
        private String drivingStudyTopicCategoryId;
        private String topicAnswer;
        private String topicDescription;
        private String topicOption1;
        private String topicOption2;
        private String topicOption3;
        private String topicOption4;
        private String topicTitle;
        private String topicType;

        /**
         * equals calls other.canEqual(this), so a subclass that overrides canEqual to accept only
         * its own type keeps equality symmetric; here it accepts any TopicItem.
         */
        public boolean canEqual(final Object other) {
            return other instanceof TopicItem;
        }

        public String getDrivingStudyTopicCategoryId() {
            return this.drivingStudyTopicCategoryId;
        }

        public String getTopicAnswer() {
            return this.topicAnswer;
        }

        public String getTopicDescription() {
            return this.topicDescription;
        }

        public String getTopicOption1() {
            return this.topicOption1;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            // Fields are compared in the order title, options 1 to 4, answer, category id, type,
            // description, returning false at the first mismatch. hashCode folds the same nine
            // fields in the same order.
            if (!(o instanceof TopicItem)) return false;
            final TopicItem other = (TopicItem) o;
            // Rejects the pair when the other side's canEqual refuses this object, which can only
            // happen if a subclass overrides it.
            if (!other.canEqual((Object) this)) return false;
            final Object this$topicTitle = this.getTopicTitle();
            final Object other$topicTitle = other.getTopicTitle();
            if (this$topicTitle == null ? other$topicTitle != null : !this$topicTitle.equals(other$topicTitle))
                return false;
            final Object this$topicOption1 = this.getTopicOption1();
            final Object other$topicOption1 = other.getTopicOption1();
            if (this$topicOption1 == null ? other$topicOption1 != null : !this$topicOption1.equals(other$topicOption1))
                return false;
            final Object this$topicOption2 = this.getTopicOption2();
            final Object other$topicOption2 = other.getTopicOption2();
            if (this$topicOption2 == null ? other$topicOption2 != null : !this$topicOption2.equals(other$topicOption2))
                return false;
            final Object this$topicOption3 = this.getTopicOption3();
            final Object other$topicOption3 = other.getTopicOption3();
            if (this$topicOption3 == null ? other$topicOption3 != null : !this$topicOption3.equals(other$topicOption3))
                return false;
            final Object this$topicOption4 = this.getTopicOption4();
            final Object other$topicOption4 = other.getTopicOption4();
            if (this$topicOption4 == null ? other$topicOption4 != null : !this$topicOption4.equals(other$topicOption4))
                return false;
            final Object this$topicAnswer = this.getTopicAnswer();
            final Object other$topicAnswer = other.getTopicAnswer();
            if (this$topicAnswer == null ? other$topicAnswer != null : !this$topicAnswer.equals(other$topicAnswer))
                return false;
            final Object this$drivingStudyTopicCategoryId = this.getDrivingStudyTopicCategoryId();
            final Object other$drivingStudyTopicCategoryId = other.getDrivingStudyTopicCategoryId();
            if (this$drivingStudyTopicCategoryId == null ? other$drivingStudyTopicCategoryId != null : !this.getDrivingStudyTopicCategoryId().equals(other$drivingStudyTopicCategoryId))
                return false;
            final Object this$topicType = this.getTopicType();
            final Object other$topicType = other.getTopicType();
            if (this$topicType == null ? other$topicType != null : !this$topicType.equals(other$topicType))
                return false;
            final Object this$topicDescription = this.getTopicDescription();
            final Object other$topicDescription = other.getTopicDescription();
            if (this$topicDescription == null ? other$topicDescription != null : !this$topicDescription.equals(other$topicDescription))
                return false;
            return true;
        }

        public String getTopicOption2() {
            return this.topicOption2;
        }

        public String getTopicOption3() {
            return this.topicOption3;
        }

        public String getTopicOption4() {
            return this.topicOption4;
        }

        @Override
        public int hashCode() {
            // Each step is result*59 + part, with 43 for a null field and String.hashCode
            // otherwise. Example: all fields null gives 1*59+43 = 102, then 102*59+43 = 6061, and
            // so on for nine steps. int overflow wraps around as Java defines, so the final value
            // can be negative.
            final int PRIME = 59;
            int result = 1;
            final Object $topicTitle = this.getTopicTitle();
            result = result * PRIME + ($topicTitle == null ? 43 : $topicTitle.hashCode());
            final Object $topicOption1 = this.getTopicOption1();
            result = result * PRIME + ($topicOption1 == null ? 43 : $topicOption1.hashCode());
            final Object $topicOption2 = this.getTopicOption2();
            result = result * PRIME + ($topicOption2 == null ? 43 : $topicOption2.hashCode());
            final Object $topicOption3 = this.getTopicOption3();
            result = result * PRIME + ($topicOption3 == null ? 43 : $topicOption3.hashCode());
            final Object $topicOption4 = this.getTopicOption4();
            result = result * PRIME + ($topicOption4 == null ? 43 : $topicOption4.hashCode());
            final Object $topicAnswer = this.getTopicAnswer();
            result = result * PRIME + ($topicAnswer == null ? 43 : $topicAnswer.hashCode());
            final Object $drivingStudyTopicCategoryId = this.getDrivingStudyTopicCategoryId();
            result = result * PRIME + ($drivingStudyTopicCategoryId == null ? 43 : $drivingStudyTopicCategoryId.hashCode());
            final Object $topicType = this.getTopicType();
            result = result * PRIME + ($topicType == null ? 43 : $topicType.hashCode());
            final Object $topicDescription = this.getTopicDescription();
            result = result * PRIME + ($topicDescription == null ? 43 : $topicDescription.hashCode());
            return result;
        }

        public String getTopicTitle() {
            return this.topicTitle;
        }

        public String getTopicType() {
            return this.topicType;
        }

        /**
         * Setters assign values as given, with no trimming or null checks; a null field is
         * accepted and handled by equals, hashCode and toString.
         */
        public void setDrivingStudyTopicCategoryId(final String drivingStudyTopicCategoryId) {
            this.drivingStudyTopicCategoryId = drivingStudyTopicCategoryId;
        }

        public void setTopicAnswer(final String topicAnswer) {
            this.topicAnswer = topicAnswer;
        }

        public void setTopicDescription(final String topicDescription) {
            this.topicDescription = topicDescription;
        }

        public void setTopicOption1(final String topicOption1) {
            this.topicOption1 = topicOption1;
        }

        public void setTopicOption2(final String topicOption2) {
            this.topicOption2 = topicOption2;
        }

        public void setTopicOption3(final String topicOption3) {
            this.topicOption3 = topicOption3;
        }

        public void setTopicOption4(final String topicOption4) {
            this.topicOption4 = topicOption4;
        }

        public void setTopicTitle(final String topicTitle) {
            this.topicTitle = topicTitle;
        }

        public void setTopicType(final String topicType) {
            this.topicType = topicType;
        }

        @Override
        public String toString() {
            // Output starts with ListTopicBean.DataBean( and lists all nine fields by name; null
            // fields print as null.
            return "ListTopicBean.DataBean(topicTitle=" + this.getTopicTitle() + ", topicOption1=" + this.getTopicOption1() + ", topicOption2=" + this.getTopicOption2() + ", topicOption3=" + this.getTopicOption3() + ", topicOption4=" + this.getTopicOption4() + ", topicAnswer=" + this.getTopicAnswer() + ", drivingStudyTopicCategoryId=" + this.getDrivingStudyTopicCategoryId() + ", topicType=" + this.getTopicType() + ", topicDescription=" + this.getTopicDescription() + ")";
        }
    }
}
