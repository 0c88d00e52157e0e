package action;

/** Stand-in for a library's click action, which is not served here: what a click performs. */
public interface ClickAction {

    void perform();
}
