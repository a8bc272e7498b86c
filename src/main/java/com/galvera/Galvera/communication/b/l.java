package com.galvera.Galvera.communication.b;

// A request's callback that gets a JSONObject
public interface l extends m {
}
