// Stand-in for Tencent IM SDK v4: the kind of a message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Invalid, Text, GroupSystem
}
