package com.galvera.Galvera.communication.b;

// A request's callback that gets a JSONArray
public interface k extends m {
}
