package com.wj.interfac;

/**
 * A BeginSuccessListener handed to a load task: onBegin when the request brought no reply,
 * onSuccess with the reply.
 */
public interface TaskHandler extends BeginSuccessListener {
}
