/*
 * Empty request body; the call carries no parameters of its own.
 */
package com.app.model.request;

public class GetConfigInfoRequest {
}
