/*
 * Turns on JAX-RS for this module and serves its resources from the root path.
 */
package com.telbetix.gateway.example;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/")
public class ExampleApplication extends Application {
}
