/*
 * Stand-in for com.qq.taf.jce.JceStruct, the base class of the Tencent TAF "JCE" serialisation
 * runtime, which no registry serves. Here the SDK's structs travel as JSON (see
 * com.tencent.assistant.protocol.ProtocolEncoder), so the base class carries no codec of its own.
 */
package com.qq.taf.jce;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {
}
