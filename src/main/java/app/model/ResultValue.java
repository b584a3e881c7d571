/*
 * Holds a recognised string and a flag, which default to "" and true; toggleFlag flips the flag
 * and returns the new state.
 */
package app.model;

public class ResultValue {
    private String value = "";
    private boolean flag = true;

    public ResultValue() {
    }

    public ResultValue(String value) {
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean toggleFlag() {
        flag = !flag;
        return flag;
    }

    public String getValue() {
        return value;
    }

    public boolean isFlag() {
        return flag;
    }
}
