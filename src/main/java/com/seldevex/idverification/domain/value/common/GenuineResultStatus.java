package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

/**
 * Processing status of one genuine-result item, as the server's "1".."5" status strings.
 */
@Keep
public enum GenuineResultStatus {
    PROCESS_COMPLETE("3"),
    ;

    private final String id;

    GenuineResultStatus(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the constant whose id equals the status string, or null for any other status.
     */
    public static GenuineResultStatus getProcessStatus(String id) {
        for (GenuineResultStatus status : values()) {
            if (status.id.equals(id)) {
                return status;
            }
        }
        return null;
    }
}
