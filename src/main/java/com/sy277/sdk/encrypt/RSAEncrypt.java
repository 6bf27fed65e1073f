package com.sy277.sdk.encrypt;

public class RSAEncrypt {
    /**
     * The platform server's RSA public key (X.509, Base64); the server keeps the private half.
     */
    public static final String pub = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDC9NkbQrGGOiOxxdm0hK5uUlUHjkXA+GrIORxoAVSWBttsW/5AuphEZX7Z3ZvbuvBSr6BG2xiAVFTd/aWoUyHVmL+NGoru3HfZ+eM7LIni0z91wRh72rZDPCNs0US3sCVNZfeROYJ3mZq6vFILz0sxEHRUMLyJ9Qy+oH5ZRdDZGQIDAQAB";
}
