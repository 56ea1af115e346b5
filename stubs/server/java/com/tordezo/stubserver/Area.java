package com.tordezo.stubserver;

/**
 * Part of the stand-in for the app's HTTP API server: one area of the API (accounts, app info,
 * ...). An area registers its routes with ApiServer.route in its constructor and answers them
 * here, switching on req.path.
 */
public interface Area {
    /**
     * Returns the envelope's data (null: no data) with errorCode 200, or throws ApiError.
     */
    Object handle(Request req) throws ApiError;
}
