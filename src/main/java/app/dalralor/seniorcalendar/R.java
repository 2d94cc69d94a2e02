package app.dalralor.seniorcalendar;

/**
 * Android resource reference class.
 *
 * <p>Contains integer constant IDs that reference the app's resources, organized into
 * sub-classes by type.
 */
public final class R {

    /** Private constructor; not instantiable. */
    private R() {
        super();
    }

    /** String resources. */
    public static final class string {

        /** Private constructor; not instantiable. */
        private string() {
            super();
        }

        /** The application name. */
        public static int app_name = 2131296257;
    }

    /** Drawable resources. */
    public static final class drawable {

        /** Private constructor; not instantiable. */
        private drawable() {
            super();
        }

        /** Foreground image for the launcher icon. */
        public static int ic_launcher_foreground = 2130968582;

        /** Monochrome image for the launcher icon. */
        public static int ic_launcher_monochrome = 2130968583;
    }

    /** Color resources. */
    public static final class color {

        /** Private constructor; not instantiable. */
        private color() {
            super();
        }

        /** Background color for the launcher icon. */
        public static int launcher_background = 2130837508;
    }

    /** Mipmap resources. */
    public static final class mipmap {

        /** Private constructor; not instantiable. */
        private mipmap() {
            super();
        }

        /** Launcher icon. */
        public static int ic_launcher = 2131230720;

        /** Round launcher icon. */
        public static int ic_launcher_round = 2131230721;
    }

    /** Style and theme resources. */
    public static final class style {

        /** Private constructor; not instantiable. */
        private style() {
            super();
        }

        /** The main application theme: {@code Theme.SeniorCalendar}. */
        public static int Theme_SeniorCalendar = 2131361802;
    }

    /** XML resource files. */
    public static final class xml {

        /** Private constructor; not instantiable. */
        private xml() {
            super();
        }

        /** Backup rules. */
        public static int backup_rules = 2131492864;

        /** Data extraction rules. */
        public static int data_extraction_rules = 2131492865;
    }
}
