#!/bin/bash
# Builds the add-on and the stand-in Roo shell, runs qdev debug twice on a fresh Maven project, then compiles it.
set -eu
cd "$(dirname "$0")/../.."
mvn -q package && mvn -q -f stubs package
p=$(mktemp -d)
printf '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>com.example</groupId><artifactId>demo</artifactId><version>1</version><properties><maven.compiler.source>1.8</maven.compiler.source><maven.compiler.target>1.8</maven.compiler.target></properties></project>' > $p/pom.xml
j=$p/src/main/java/com/example
for run in 1 2; do
	echo 'qdev debug' | stubs/roo $p
	grep -q '^package com.example.dao;' $j/dao/BaseDao.java
	grep -q '^package com.example.controller;' $j/controller/DebugController.java
	grep -q '^import com.example.dao.BaseDao;' $j/controller/DebugController.java
	for a in $(grep -o '<artifactId>[^<]*' src/main/resources/com/fennonor/addon/qdev/configuration.xml); do
		[ "$(grep -c "$a<" $p/pom.xml)" = 1 ]
	done
done
(cd $p && mvn -q compile)
echo PASS
