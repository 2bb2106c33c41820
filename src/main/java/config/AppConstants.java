package config;

import api.request.ApiClient;

/**
 * 应用常量：广告位编码、穿山甲应用 id、oss 域名前缀、版权年份，以及封面高度的换算。
 */
public final class AppConstants {
    private AppConstants() {
    }

    /** 穿山甲（CSJ/GroMore）应用 id，和 TTAdManagerHolder 初始化用的一致。 */
    public static final String value = "YOUR_APP_ID";

    /**
     * 启动时向后台拉取配置的广告位编码（advertisingguration adposition 的 coding）：
     * 101/102 激励视频，103 自定义开屏，104 首页插屏，105 首页激励，106/107 信息流，
     * 108 插全屏，109 开屏，120 福利激励，127 信息流（我的/兑换/详情页），137 信息流（福利页），140 解锁激励，141 解锁插屏。
     */
    public static final int[] codes = {101, 102, 103, 104, 105, 106, 107, 108, 109, 120, 127, 137, 140, 141};

    /** 关于页版权年份。 */
    public static final String copyrightYear = "2025";

    /** oss 地址去掉协议后的前缀（后端地址的域名部分），用于补全缺少 '/' 的图片地址。 */
    public static final String ossPrefix = stripScheme(ApiClient.backendUrl("https://app.example"));

    /** 竖版封面高度：宽:高 = 3:4，例如宽 312 px 得高 416 px。 */
    public static int coverHeight(int width) {
        return Math.round(width * 4 / 3f);
    }

    private static String stripScheme(String url) {
        int idx = url.indexOf("://");
        return idx >= 0 ? url.substring(idx + 3) : url;
    }
}
