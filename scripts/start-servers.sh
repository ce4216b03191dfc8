#!/usr/bin/env bash
# 安装并在本机回环地址上启动本库访问的服务：Redis 6379、Redis集群 7000-7002、memcached 11211。
# 已在运行的服务不再启动，可重复执行。
set -euo pipefail
DIR=${TMPDIR:-/tmp}/ipu-cache-servers
mkdir -p "$DIR"

if ! command -v redis-server >/dev/null || ! command -v redis-cli >/dev/null || ! command -v memcached >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y redis-server memcached
fi

# 端口上没有Redis应答时启动一个节点，其余参数原样交给redis-server
start_redis() {
    local port=$1; shift
    if ! redis-cli -p "$port" ping >/dev/null 2>&1; then
        rm -f "$DIR/nodes-$port.conf"
        redis-server --port "$port" --bind 127.0.0.1 --daemonize yes --save '' --appendonly no \
            --dir "$DIR" --logfile "$DIR/redis-$port.log" "$@"
        until redis-cli -p "$port" ping >/dev/null 2>&1; do sleep 0.2; done
    fi
}

start_redis 6379
for port in 7000 7001 7002; do
    start_redis "$port" --cluster-enabled yes --cluster-config-file "$DIR/nodes-$port.conf"
done
if ! redis-cli -p 7000 cluster info | grep -q 'cluster_state:ok'; then
    redis-cli --cluster create 127.0.0.1:7000 127.0.0.1:7001 127.0.0.1:7002 --cluster-replicas 0 --cluster-yes
fi
for port in 7000 7001 7002; do
    until redis-cli -p "$port" cluster info | grep -q 'cluster_state:ok'; do sleep 0.5; done
done

if ! (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; then
    memcached -d -l 127.0.0.1 -p 11211 -u nobody
    until (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; do sleep 0.2; done
fi
