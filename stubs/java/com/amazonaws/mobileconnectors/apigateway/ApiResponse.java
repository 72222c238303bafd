/*
 * Stand-in (stubs/) for the Android API Gateway client SDK: an arbitrary response.
 */
package com.amazonaws.mobileconnectors.apigateway;

public class ApiResponse {
}
