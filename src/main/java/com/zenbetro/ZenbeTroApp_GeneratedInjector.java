/*
 * Method the Hilt singleton component implements to inject the application object.
 */
package com.zenbetro;

public interface ZenbeTroApp_GeneratedInjector {
  void injectZenbeTroApp(ZenbeTroApp zenbeTroApp);
}
