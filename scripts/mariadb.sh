#!/bin/bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and creates the
# database and user that src/main/resources/config.yml names.
set -e
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS worldreport;
CREATE USER IF NOT EXISTS 'worldreport'@'localhost' IDENTIFIED BY 'worldreport';
GRANT ALL ON worldreport.* TO 'worldreport'@'localhost';"
