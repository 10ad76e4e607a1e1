package com.garbefen.webservice;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.frontend.ClientProxyFactoryBean;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** Starts the web app from src/main/webapp once for all tests, on a free local port. */
class WebApp {
  private static String services;

  private static synchronized String services() throws Exception {
    if (services == null) {
      Server server = new Server(0);
      WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
      webapp.setParentLoaderPriority(true);
      server.setHandler(webapp);
      server.start();
      services = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/services/";
    }
    return services;
  }

  /** An Aegis client of the endpoint that writes each answer it receives into answers. */
  static <T> T client(ClientProxyFactoryBean factory, Class<T> type, String endpoint, StringWriter answers) throws Exception {
    factory.setServiceClass(type);
    factory.setAddress(services() + endpoint);
    factory.setDataBinding(new AegisDatabinding());
    factory.getInInterceptors().add(new LoggingInInterceptor(new PrintWriter(answers, true)));
    return type.cast(factory.create());
  }

  /** The answers without prefixes and attributes: <flag>1</flag> */
  static String plain(StringWriter answers) {
    return answers.toString().replaceAll("<(/?)\\w+:(\\w+)[^>]*>", "<$1$2>");
  }
}
