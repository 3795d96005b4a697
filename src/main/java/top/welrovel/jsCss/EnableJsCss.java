package top.welrovel.jsCss;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

import top.welrovel.jsCss.autoConfiguration.JsCssAutoConfiguration;

/**
 * <b>功能说明: 开启静态资源的管理</b><br>
 *	
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(JsCssAutoConfiguration.class)
public @interface EnableJsCss {

}
