package net.duohuo.magappx.common.util;

/** Request codes of the screens that the app opens for a result. */
public class IntentUtils {
    /**
     * Must differ from the other request codes its screen checks in onActivityResult.
     */
    public static final int code_start_simple_edit = 0x1101;
}
