#!/bin/sh
# Regenerates the stand-in cloud's TLS material (run from anywhere; needs keytool and the BouncyCastle jar):
#   stubs/cloud.p12              key pair + self-signed certificate of Cloud.java (HTTPS port and relay 35593)
#   stubs/cloud-trust.p12        that certificate only, the JVM trust store of app runs (-Djavax.net.ssl.trustStore)
#   src/main/res/raw/suplcerts.bks  the same certificate as a BKS store, read by the app's SslContextFactory
# Every store uses the app's password KEYSTORE_PASSWORD.
set -e
cd "$(dirname "$0")"
P=KEYSTORE_PASSWORD
BC=${BC_JAR:-$HOME/.m2/repository/org/bouncycastle/bcprov-jdk18on/1.78.1/bcprov-jdk18on-1.78.1.jar}
BKS=../src/main/res/raw/suplcerts.bks
SAN=dns:api.example,dns:api.backend.example,dns:appserver.example,dns:service.example,dns:sanxing.example
SAN=$SAN,dns:updates.example,dns:downloads.example,dns:localhost,ip:127.0.0.1
rm -f cloud.p12 cloud-trust.p12 cloud.crt $BKS
keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 7300 -dname CN=cloud.example -ext SAN=$SAN \
	-storetype PKCS12 -keystore cloud.p12 -storepass $P -keypass $P
keytool -exportcert -alias cloud -keystore cloud.p12 -storepass $P -rfc -file cloud.crt
keytool -importcert -noprompt -alias cloud -file cloud.crt -storetype PKCS12 -keystore cloud-trust.p12 -storepass $P
keytool -importcert -noprompt -alias cloud -file cloud.crt -storetype BKS -keystore $BKS -storepass $P \
	-providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$BC"
rm cloud.crt
