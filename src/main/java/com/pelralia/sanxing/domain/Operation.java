/*
 * Defines only three int constants, 1, 2 and 3, for create, update and delete.
 */
package com.pelralia.sanxing.domain;

public final class Operation {
    
    public static final int TYPE_CREATE = 1;  //创建
    public static final int TYPE_UPDATE = 2;  //更新
    public static final int TYPE_DELETE = 3;  //删除

}
