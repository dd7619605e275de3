/*
 * Nested holder of int resource identifiers for strings, named for decoder errors and
 * playback-control descriptions.
 */
package com.brentvatne.a;

public final class a_2 {
    public static final class a_3 {
        /**
         * These four are assigned in the static block, so they are not compile-time constants, and
         * other classes read them at run time instead of inlining them.
         */
        public static final int error_instantiating_decoder;
        public static final int error_no_decoder;
        public static final int error_no_secure_decoder;
        public static final int error_querying_decoders;
        /**
         * Constants that have initializers, like this one, are inlined into the code that uses
         * them.
         */
        public static final int exo_controls_fastforward_description = 2131296275;
        public static final int exo_controls_next_description = 2131296276;
        public static final int exo_controls_pause_description = 2131296277;
        public static final int exo_controls_play_description = 2131296278;
        public static final int exo_controls_previous_description = 2131296279;
        public static final int exo_controls_rewind_description = 2131296280;
        public static final int exo_controls_stop_description = 2131296281;

        static {
            error_instantiating_decoder = 2131296382;
            error_no_decoder = 2131296384;
            error_no_secure_decoder = 2131296385;
            error_querying_decoders = 2131296386;
        }
    }
}
