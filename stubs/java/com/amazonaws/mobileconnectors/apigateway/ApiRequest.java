/*
 * Stand-in (stubs/) for the Android API Gateway client SDK: an arbitrary request (not sent here).
 */
package com.amazonaws.mobileconnectors.apigateway;

public class ApiRequest {
}
