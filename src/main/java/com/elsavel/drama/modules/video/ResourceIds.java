/*
 * Holds Android resource ID integers for the video module's views, its single player layout and
 * its drawables. They are grouped in nested classes named like the generated resource classes, so
 * code can write ResourceIds.id.playerView and similar. The values are literals rather than
 * references to a generated class, so they stay fixed whatever resource table the build produces.
 */
package com.elsavel.drama.modules.video;

/**
 * Android资源ID定义
 */
public final class ResourceIds {
    /**
     * 私有构造函数，防止实例化
     */
    private ResourceIds() {}

    /**
     * 视频组件模块ID定义
     */
    public static final class id {
        /**
         * The fields are public static but not final, so they are not compile-time constants. Java
         * reads them at run time instead of inlining them, and they cannot serve as switch case
         * labels.
         */
        public static int bottomOperationView = 0x7f0a009a;
        public static int bottom_progress_bar = 0x7f0a009c;
        public static int btnBack = 0x7f0a00a2;
        public static int btnCollect = 0x7f0a00a3;
        public static int btnCollectImg = 0x7f0a00a4;
        public static int btnCollectText = 0x7f0a00a5;
        public static int btnFullscreen = 0x7f0a00a6;
        public static int btnLike = 0x7f0a00a7;
        public static int btnLikeImg = 0x7f0a00a8;
        public static int btnLikeText = 0x7f0a00a9;
        public static int btnPlayPause = 0x7f0a00aa;
        public static int icp = 0x7f0a02c9;
        public static int ivCover = 0x7f0a02e9;
        public static int ivDragPreview = 0x7f0a02ea;
        public static int platformBadge = 0x7f0a062f;
        public static int playerView = 0x7f0a0630;
        public static int progressBar = 0x7f0a064f;
        public static int rightOperationView = 0x7f0a067c;
        public static int speed2xLayout = 0x7f0a072a;
        public static int swipeInterceptLayout = 0x7f0a074c;
        public static int tvTime = 0x7f0a07cf;
        public static int tvWatermark = 0x7f0a07d0;
        public static int videoLookAll = 0x7f0a07f9;
        public static int videoLookAllText = 0x7f0a07fa;
        public static int videoName = 0x7f0a07fb;
        public static int videoNameArrow = 0x7f0a07fc;
        public static int videoStory = 0x7f0a07fd;

        /**
         * 私有构造函数，防止实例化
         */
        private id() {}
    }

    /**
     * 视频组件布局ID定义
     */
    public static final class layout {
        /**
         * The only layout constant; the view IDs above are listed separately from it.
         */
        public static int layout_video_player = 0x7f0d0182;

        /**
         * 私有构造函数，防止实例化
         */
        private layout() {}
    }

    /**
     * 视频组件drawable资源ID定义
     */
    public static final class drawable {
        /**
         * Entries in each nested class are listed alphabetically by name.
         */
        public static int app_ai = 0x7f08005d;
        public static int app_left = 0x7f08007e;
        public static int bg_back_btn_rounded = 0x7f080123;
        public static int bg_circle_transparent = 0x7f08012d;
        public static int bg_full_btn_rounded = 0x7f08013a;
        public static int bg_speed2x_rounded_rectangle = 0x7f080155;
        public static int bg_white_border = 0x7f08015f;
        public static int fast_forward_triangle2 = 0x7f08026f;
        public static int ic_pause = 0x7f080295;
        public static int ic_play = 0x7f080296;
        public static int ico_collect_selected = 0x7f08029a;
        public static int ico_collect_unselected = 0x7f08029b;
        public static int ico_like_selected = 0x7f08029c;
        public static int ico_like_unselected = 0x7f08029d;
        public static int icon = 0x7f08029e;
        public static int placeholder_video = 0x7f0803bd;
        public static int platform_badge = 0x7f0803be;
        public static int rounded_corner = 0x7f0803c6;
        public static int seekbar_progress = 0x7f0803c7;
        public static int seekbar_thumb = 0x7f0803c8;

        /**
         * 私有构造函数，防止实例化
         */
        private drawable() {}
    }
}
