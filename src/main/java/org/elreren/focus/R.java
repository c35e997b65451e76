package org.elreren.focus;

public final class R {
    private R() {}

    public static final class anim {
        public static final int fade_in = 2130771984;
        public static final int fade_out = 2130771985;
        private anim() {}
    }

    public static final class color {
        public static final int black = 2131034142;
        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099723;
        public static final int activity_vertical_margin = 2131099724;
        private dimen() {}
    }

    public static final class drawable {
        public static final int __default_splash_screen__ = 2131165190;
        public static final int circle_shape = 2131165277;
        public static final int circular_progress_bar = 2131165278;
        public static final int font = 2131165288;
        public static final int ic_launcher = 2131165290;
        public static final int link_lock_screen_bg = 2131165297;
        public static final int runtime_loading = 2131165313;
        public static final int white_texture = 2131165320;
        private drawable() {}
    }

    public static final class id {
        public static final int action_settings = 2131230746;
        public static final int error = 2131230794;
        public static final int left = 2131230820;
        public static final int loading_textview = 2131230825;
        public static final int progressBar1 = 2131230849;
        public static final int right = 2131230853;
        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 2131427357;
        public static final int error_layout = 2131427374;
        public static final int gaze_layout = 2131427375;
        public static final int presentation_main_layout = 2131427391;
        private layout() {}
    }

    public static final class menu {
        public static final int main = 2131492864;
        private menu() {}
    }

    public static final class raw {
        public static final int addlight = 2131623936;
        public static final int depth_shader = 2131623937;
        public static final int directlight = 2131623938;
        public static final int directshadowlight = 2131623939;
        public static final int fragment_template = 2131623940;
        public static final int fragment_template_multitex = 2131623941;
        public static final int hud_console = 2131623942;
        public static final int inverted_colors_fragment = 2131623943;
        public static final int inverted_colors_vertex = 2131623944;
        public static final int normalmap = 2131623945;
        public static final int phong_surface = 2131623948;
        public static final int phong_surface_multitex = 2131623949;
        public static final int pointlight = 2131623950;
        public static final int pos_norm_multitex = 2131623951;
        public static final int pos_norm_tex = 2131623952;
        public static final int pos_only = 2131623953;
        public static final int posteffect_quad = 2131623954;
        public static final int spotlight = 2131623955;
        public static final int spotshadowlight = 2131623956;
        public static final int vertex_shadow = 2131623957;
        public static final int vertex_template = 2131623958;
        public static final int vertex_template_depth = 2131623959;
        public static final int vertex_template_multitex = 2131623960;
        public static final int vertexskinning = 2131623961;
        private raw() {}
    }

    public static final class string {
        public static final int action_settings = 2131689516;
        public static final int app_name = 2131689517;
        public static final int disable_talk_back = 2131689535;
        public static final int hello_world = 2131689544;
        public static final int inverted_colors = 2131689546;
        public static final int lock_screen_text = 2131689547;
        public static final int talk_back = 2131689562;
        public static final int volume_down = 2131689570;
        public static final int volume_up = 2131689571;
        public static final int wvr_vr_mode_component = 2131689574;
        public static final int zoom_in = 2131689575;
        public static final int zoom_out = 2131689576;
        private string() {}
    }

    public static final class style {
        public static final int Animation_Activity_fade_in_out = 2131755010;
        public static final int AppBaseTheme = 2131755015;
        public static final int GVRfAppTheme = 2131755205;
        public static final int Theme_WaveVR_Base = 2131755369;
        public static final int Theme_WaveVR_Black = 2131755370;
        public static final int Theme_WaveVR_Loading = 2131755371;
        private style() {}
    }
}
