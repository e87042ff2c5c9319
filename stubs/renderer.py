# Stand-in for a network media renderer (UPnP AVTransport device): answers SSDP M-SEARCH on loopback multicast, serves its description, records SetAVTransportURI/Play/Stop; GET /state shows them.
import html, json, re, socket, struct, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = 49152
UUID = 'uuid:3f2b8c1e-7d4a-4c59-9e61-0a1b2c3d4e5f'
DEVICE = 'urn:schemas-upnp-org:device:MediaRenderer:1'
AVT = 'urn:schemas-upnp-org:service:AVTransport:1'
STATE = {'uri': '', 'state': 'NO_MEDIA_PRESENT'}
DESC = ('<?xml version="1.0"?><root xmlns="urn:schemas-upnp-org:device-1-0"><specVersion><major>1</major><minor>0</minor></specVersion>'
        '<device><deviceType>%s</deviceType><friendlyName>Living Room TV</friendlyName><manufacturer>Stand-in</manufacturer>'
        '<modelName>Renderer</modelName><UDN>%s</UDN><serviceList><service><serviceType>%s</serviceType>'
        '<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><controlURL>/AVTransport/control</controlURL>'
        '<eventSubURL>/AVTransport/event</eventSubURL><SCPDURL>/AVTransport/scpd.xml</SCPDURL></service></serviceList></device></root>'
        % (DEVICE, UUID, AVT)).encode()


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, ctype='text/xml; charset="utf-8"'):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path == '/description.xml':
            return self.reply(200, DESC)
        if self.path == '/state':
            return self.reply(200, json.dumps(STATE).encode(), 'application/json')
        self.reply(404, b'')

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
        action = (self.headers.get('SOAPACTION') or '').strip('"').partition('#')[2]
        if self.path != '/AVTransport/control' or action not in ('SetAVTransportURI', 'Play', 'Stop'):
            return self.reply(500, b'<UPnPError><errorCode>401</errorCode></UPnPError>')
        if action == 'SetAVTransportURI':
            m = re.search(r'<CurrentURI>(.*?)</CurrentURI>', body, re.S)
            STATE.update(uri=html.unescape(m.group(1)) if m else '', state='STOPPED')
        elif action == 'Play':
            if not STATE['uri']:
                return self.reply(500, b'<UPnPError><errorCode>701</errorCode></UPnPError>')
            STATE['state'] = 'PLAYING'
        else:
            STATE['state'] = 'STOPPED'
        self.reply(200, ('<?xml version="1.0"?><s:Envelope xmlns:s="http://schemas.xmlsoap.org/soap/envelope/"><s:Body>'
                         '<u:%sResponse xmlns:u="%s"/></s:Body></s:Envelope>' % (action, AVT)).encode())

    def log_message(self, *a):
        pass


def ssdp():
    s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    s.bind(('', 1900))
    s.setsockopt(socket.IPPROTO_IP, socket.IP_ADD_MEMBERSHIP, struct.pack('4s4s', socket.inet_aton('239.255.255.250'), socket.inet_aton('127.0.0.1')))
    while True:
        data, addr = s.recvfrom(2048)
        msg = data.decode(errors='replace')
        st = next((l.split(':', 1)[1].strip() for l in msg.split('\r\n') if l.upper().startswith('ST:')), '')
        if (addr[0] == '0.0.0.0' or addr[0].startswith('127.')) and msg.startswith('M-SEARCH') and st in ('ssdp:all', 'upnp:rootdevice', DEVICE, UUID, AVT):
            s.sendto(('HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:%d/description.xml\r\n'
                      'SERVER: Linux UPnP/1.0 Renderer/1.0\r\nST: %s\r\nUSN: %s::%s\r\n\r\n' % (PORT, st, UUID, st)).encode(), addr)


threading.Thread(target=ssdp, daemon=True).start()
ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
