/*
 * Holds the data for one editor action: a numeric type that ActionItemCatalog uses as its lookup
 * key, a label as text or a string resource id, an event name, normal and selected drawable ids,
 * and enabled, checked, second and locked flags. A parallel set of second name and second drawable
 * fields lets one item carry an alternate label and icons. Equality looks only at the type and the
 * label, so changing flags or icons never changes whether two items compare equal.
 */
package app.actions;

public class ActionItem {

    public int actionType;

    public String actionName;

    public int actionNameResId;

    public int actionTabNameOne;

    public int actionTabNameSecond;

    public String eventName;

    public int normalDrawableId;

    public int selectDrawableId;

    /**
     * Starts true, so an item is enabled unless setEnable(false) is called; the catalog never
     * clears it.
     */
    public boolean enable = true;

    public boolean checked;

    public boolean second;

    public boolean locked;

    /**
     * Alternate label and icons; ActionItemCatalog fills some of them only for types 235 and 330,
     * so elsewhere they stay 0 or null.
     */
    public int secondNormalDrawableId;
    public int secondSelectDrawableId;
    public int secondNameResId;
    public String secondName;

    public ActionItem() {
    }

    public int getActionType() {
        return actionType;
    }

    public boolean isSecond() {
        return second;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Two items match when their types are equal and either both names are equal non-null strings
     * or both resource ids are the same non-zero value; for example, two type-100 items with null
     * names and the same text_sticker resource id are equal. When this item has a null name and a
     * zero resource id the result is false for any argument. A non-ActionItem argument falls back
     * to identity comparison.
     */
    @Override
    public boolean equals (Object obj) {
        if(!(obj instanceof ActionItem)) {
            return super.equals(obj);
        } else {
            boolean eq = actionName != null && actionName.equals(((ActionItem) obj).actionName);
            boolean eq_1 = actionNameResId != 0 && actionNameResId == ((ActionItem) obj).actionNameResId;

            return this.actionType == ((ActionItem) obj).actionType && (eq || eq_1);
        }
    }

    public void setActionNameResId(int actionNameResId) {
        this.actionNameResId = actionNameResId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getActionNameResId() {
        return actionNameResId;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setSecondNameResId(int secondNameResId) {
        this.secondNameResId = secondNameResId;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondNormalDrawableId(int secondNormalDrawableId) {
        this.secondNormalDrawableId = secondNormalDrawableId;
    }

    public int getSecondNameResId() {
        return secondNameResId;
    }

    public void setSecondSelectDrawableId(int secondSelectDrawableId) {
        this.secondSelectDrawableId = secondSelectDrawableId;
    }

    public int getSecondNormalDrawableId() {
        return secondNormalDrawableId;
    }

    public void setSelectDrawableId(int selectDrawableId) {
        this.selectDrawableId = selectDrawableId;
    }

    public int getSecondSelectDrawableId() {
        return secondSelectDrawableId;
    }

    public int getSelectDrawableId() {
        return selectDrawableId;
    }

    /**
     * Omits locked, secondName and the second drawable ids.
     */
    @Override
    public String toString() {
        return "ActionItem{" +
                "actionType=" + actionType +
                ", actionName='" + actionName + '\'' +
                ", actionNameResId=" + actionNameResId +
                ", actionTabNameOne=" + actionTabNameOne +
                ", actionTabNameSecond=" + actionTabNameSecond +
                ", eventName='" + eventName + '\'' +
                ", normalDrawableId=" + normalDrawableId +
                ", selectDrawableId=" + selectDrawableId +
                ", enable=" + enable +
                ", checked=" + checked +
                ", second=" + second +
                ", actionSecondNameResId=" + secondNameResId +
                '}';
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSecond(boolean second) {
        this.second = second;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
