package top.welrovel.jsCss;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 判断是否启用经JS、CSS压缩、合并功能
 *
 */
@Component
@ConditionalOnProperty(prefix="hm_tools.js_css",value={"enabled"}, matchIfMissing=true)
public class IsEnableJsCss {

}
