#!/bin/sh
# Stand-in for the national CA and its OCSP/CRL services, on openssl: makes target/ca with a CA, its CRL,
# good.p12 and the revoked revoked.p12; with "ocsp" runs the OCSP responder until it is stopped.
set -e
DIR=$(pwd)/target/ca PORT=${OCSP_PORT:-8089} PASSWORD=${CONTAINER_PASSWORD:-123456}
if [ "$1" = ocsp ]; then
    exec openssl ocsp -index "$DIR/index.txt" -port "$PORT" -CA "$DIR/ca.crt" -rsigner "$DIR/ca.crt" -rkey "$DIR/ca.key"
fi
rm -rf "$DIR" && mkdir -p "$DIR" && cd "$DIR" && touch index.txt && echo 1000 > serial
cat > ca.cnf <<END
[ca]
default_ca = ca_default
[ca_default]
database = index.txt
new_certs_dir = .
certificate = ca.crt
private_key = ca.key
serial = serial
default_md = sha256
default_days = 365
default_crl_days = 30
policy = policy_any
[policy_any]
commonName = supplied
serialNumber = optional
organizationalUnitName = optional
[user]
keyUsage = critical, digitalSignature, nonRepudiation
authorityInfoAccess = OCSP;URI:http://127.0.0.1:$PORT
crlDistributionPoints = URI:file:$DIR/ca.crl
END
openssl req -x509 -newkey rsa:2048 -nodes -subj "/CN=Test CA" -days 365 -keyout ca.key -out ca.crt \
    -addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign,cRLSign
for name in good revoked; do
    openssl req -new -newkey rsa:2048 -nodes -subj "/CN=$name/serialNumber=IIN123456789012/OU=BIN987654321098" \
        -keyout $name.key -out $name.csr
    openssl ca -batch -config ca.cnf -extensions user -in $name.csr -out $name.crt
    openssl pkcs12 -export -inkey $name.key -in $name.crt -certfile ca.crt -passout "pass:$PASSWORD" -out $name.p12
done
openssl ca -config ca.cnf -revoke revoked.crt
openssl ca -config ca.cnf -gencrl -out ca.crl
