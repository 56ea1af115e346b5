/*
 * Turns a raw push string into the handler for its type: the string is parsed as JSON into
 * PushPayload, and its type field selects the handler, with unknown types going to
 * DefaultPushHandler.
 */
package com.tordezo.tool.push;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * parser
 */
public class PushParser {

    /**
     * Values of the payload's type field; each one maps to one handler in parse.
     */
    public static final int TYPE_HOME = 0;
    public static final int TYPE_WEB = 1;
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_BOOKING = 3;
    public static final int TYPE_MESSAGE = 4;


    public static PushHandler parse(String payload) {


        Gson gson = new Gson();
        PushPayload entity;
        try{
           entity = gson.fromJson(payload, PushPayload.class);
        }catch (JsonSyntaxException e){
            entity = new PushPayload();
            // 非JSON的消息直接作为标题和内容
            entity.setContent(payload);
            entity.setTitle(payload);
        }


        PushHandler handler;

        switch (entity.getType()) {
            case TYPE_HOME:
                handler = new HomePushHandler(entity);
                break;

            case TYPE_WEB:
                handler = new WebPushHandler(entity);
                break;

            case TYPE_COURSE:
                handler = new CourseInfoPushHandler(entity);

                break;

            case TYPE_BOOKING:
                handler = new BookingPushHandler(entity);
                break;

            case TYPE_MESSAGE:

                handler = new MessagePushHandler(entity);
                break;
            default:
                handler = new DefaultPushHandler(entity);
                break;
        }

        return handler;
    }
}
