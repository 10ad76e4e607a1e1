/*
 * Spring calls setApplicationContext when it creates this bean, storing the context in a static
 * field so the static getBean can look beans up by name from any code.
 */
package com.garbefen.core.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 保存Spring上下文, 供非Spring管理的代码按名称取得bean
 */
public class SpringContextHelper implements ApplicationContextAware {
  private static ApplicationContext context;

  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    context = applicationContext;
  }

  public static Object getBean(String name) {
    // Before Spring has set the context, this throws NullPointerException.
    return context.getBean(name);
  }
}
