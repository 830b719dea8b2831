#!/usr/bin/env python3
"""Stand-in for the game API servers (quiz-api.example and game-api.example), which can't be had here.

One HTTPS server answers for both names on 127.0.0.1:443 (stubs/run.sh starts it):
- GET  /api/get_all_game_information.php: the game that is running or next to start, read afresh
  from WORK/games.json on each request, with total_questions counted from its questions;
- POST /api/update_nick.php: stores the nick of a user;
- POST /api/send_game_results.php: stores the latest result of each user in each game.
What it stores goes to WORK/state.json: {"nicks": {user_id: nick}, "results": {game_id: {user_id: result}}}.
Usage: game_api.py WORK, where WORK also holds its certificate, cert.pem and key.pem.
"""
import json
import os
import ssl
import sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, HTTPServer

WORK = sys.argv[1]
GAMES = os.path.join(WORK, "games.json")
STATE = os.path.join(WORK, "state.json")
TIME_FORMAT = "%Y-%m-%d %H:%M:%S"


def load(path, default):
    try:
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    except FileNotFoundError:
        return default


def current_game():
    """The game whose end time has not passed yet and that starts first, or None."""
    now = datetime.now()
    games = [g for g in load(GAMES, []) if datetime.strptime(g["end_time"], TIME_FORMAT) > now]
    if not games:
        return None
    game = min(games, key=lambda g: datetime.strptime(g["start_time"], TIME_FORMAT))
    return dict(game, total_questions=len(game["questions"]))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != "/api/get_all_game_information.php":
            return self.answer({"success": False, "message": "Nie ma takiej strony."}, 404)
        game = current_game()
        if game is None:
            return self.answer({"success": False, "message": "Obecnie nie trwa żadna gra."})
        self.answer({"success": True, "game": game})

    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer({"success": False, "message": "Niepoprawne dane."}, 400)
        state = load(STATE, {"nicks": {}, "results": {}})
        user_id = body.get("user_id")
        if self.path == "/api/update_nick.php":
            if not user_id or not body.get("nick"):
                return self.answer({"success": False, "message": "Brak user_id lub nicku."})
            state["nicks"][user_id] = body["nick"]
        elif self.path == "/api/send_game_results.php":
            if not user_id:
                return self.answer({"success": False, "message": "Brak user_id."})
            if not any(g["id"] == body.get("game_id") for g in load(GAMES, [])):
                return self.answer({"success": False, "message": "Nieznana gra."})
            state["results"].setdefault(str(body["game_id"]), {})[user_id] = body
        else:
            return self.answer({"success": False, "message": "Nie ma takiej strony."}, 404)
        with open(STATE + ".tmp", "w", encoding="utf-8") as f:
            json.dump(state, f, ensure_ascii=False, indent=1)
        os.replace(STATE + ".tmp", STATE)
        self.answer({"success": True})

    def answer(self, data, status=200):
        payload = json.dumps(data, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(WORK, "cert.pem"), os.path.join(WORK, "key.pem"))
    server = HTTPServer(("127.0.0.1", 443), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
