/*
 * Read-only model of an IoT product's hotspot guide, filled by code that writes its fields
 * directly because it has no setters. Each of the three step objects carries the title, text and
 * pictures for one page of the guide. Step two also carries the hotspot name prefix.
 */
package com.mm.android.mobilecommon.entity.deviceadd;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotspot guide of an IoT product: open the device's hotspot (step one), connect the phone to
 * it (step two), and how to reset the device.
 */
public class IotNetworkInfo {
    /**
     * Each step is null until filled, so a guide that lacks a step returns null from that step's
     * getter.
     */
    private StepOne stepOne;
    private StepTwo stepTwo;
    private StepReset stepReset;

    public StepOne getStepOne() {
        return stepOne;
    }

    public StepTwo getStepTwo() {
        return stepTwo;
    }

    public StepReset getStepReset() {
        return stepReset;
    }

    public static class StepOne {
        private String title;
        private String operate;
        private String button;
        /**
         * Step one can show several pictures, so its icon is a list that starts empty; step two
         * has a single icon string.
         */
        private List<String> icon = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public String getOperate() {
            return operate;
        }

        public String getButton() {
            return button;
        }

        public List<String> getIcon() {
            return icon;
        }
    }

    public static class StepTwo {
        private String title;
        private String operate;
        private String button;
        private String icon;
        private String hotspot;

        public String getTitle() {
            return title;
        }

        public String getOperate() {
            return operate;
        }

        public String getButton() {
            return button;
        }

        public String getIcon() {
            return icon;
        }

        /** The SSID prefix of the device's hotspot. */
        public String getHotspot() {
            return hotspot;
        }
    }

    public static class StepReset {
        private String title;
        /**
         * reset is the text shown with resetIcon; both stay null until filled.
         */
        private String reset;
        private String resetIcon;

        public String getTitle() {
            return title;
        }

        public String getReset() {
            return reset;
        }

        public String getResetIcon() {
            return resetIcon;
        }
    }
}
