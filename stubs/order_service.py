#!/usr/bin/env python3
"""Stand-in for the order service, which can't be had: a small HTTP server on this machine.

It loads its orders from a JSON data file, keeps them in memory and answers from them:
  POST /orderDetail        sessionId=<id>                  the order; 404 for an unknown id
  POST /notifyOrder/<id>                                   records an invoice request on the order
  POST /updateLocation     orderId, latitude, longitude    stores the coordinates on the order
  POST /cancel/<id>                                        cancels the order; 409 when it already is
A button value that starts with "/" is sent as a URL on this server.
Usage: python3 stubs/order_service.py stubs/orders.json 8080   (port 0 takes a free port)
Once it is up it prints "listening on <port>".
"""
import json
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(sys.argv[1]) as data:
    orders = {order['orderId']: order for order in json.load(data)}


def order_detail(handler, order, form):
    reply = json.loads(json.dumps(order))
    for button in reply.get('buttons', []):
        if str(button.get('value', '')).startswith('/'):
            button['value'] = 'http://' + handler.headers['Host'] + button['value']
    return reply


def notify_order(handler, order, form):
    order['invoiceRequests'] = order.get('invoiceRequests', 0) + 1
    return {'success': True, 'message': 'Invoice of order %s sent to the registered email' % order['orderId']}


def update_location(handler, order, form):
    order['latitude'], order['longitude'] = form['latitude'], form['longitude']
    return {'success': True, 'message': 'Destination of order %s set to %s, %s'
            % (order['orderId'], order['latitude'], order['longitude'])}


def cancel(handler, order, form):
    if order['orderStatus'] == 'Cancelled':
        return {'success': False, 'message': 'Order %s is already cancelled' % order['orderId']}
    order['orderStatus'] = 'Cancelled'
    return {'success': True, 'message': 'Order %s cancelled' % order['orderId']}


ACTIONS = {'orderDetail': order_detail, 'notifyOrder': notify_order, 'updateLocation': update_location, 'cancel': cancel}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
        form = {key: values[0] for key, values in urllib.parse.parse_qs(body).items()}
        path = self.path.strip('/').split('/')
        order_id = path[1] if len(path) > 1 else form.get('sessionId', form.get('orderId'))
        if path[0] not in ACTIONS or order_id not in orders:
            return self.reply(404, {'success': False, 'message': 'No order %s at /%s' % (order_id, path[0])})
        reply = ACTIONS[path[0]](self, orders[order_id], form)
        self.reply(200 if reply.get('success', True) else 409, reply)

    def reply(self, status, content):
        body = json.dumps(content).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = ThreadingHTTPServer(('localhost', int(sys.argv[2])), Handler)
print('listening on', server.server_address[1], flush=True)
server.serve_forever()
